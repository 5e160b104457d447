/*
 * Passes "refreshTags" broadcasts to an svgActivity by calling maybeCallJqueryGetData with the
 * broadcast's "data" extra, holding the activity's lock during the call.
 */
package org.renvimex.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renvimex.svgActivity;

public class RefreshTagsReceiver extends BroadcastReceiver {

	private svgActivity activity;

	public RefreshTagsReceiver(svgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (activity) {
			if (intent.getCharSequenceExtra("msg").equals("refreshTags")) {
				try {
					// Any exception thrown here is swallowed, so it never leaves onReceive.
					activity.maybeCallJqueryGetData(intent.getCharSequenceExtra("data"));
				} catch (Exception ex) {}
			}
		}
	}

}
