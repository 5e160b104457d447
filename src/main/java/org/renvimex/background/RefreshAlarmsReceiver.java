/*
 * Passes "refreshAlarms" broadcasts to a TrendActivity by calling onTimeChanged with the
 * broadcast's "data" extra, holding the activity's lock during the call.
 */
package org.renvimex.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renvimex.trend.TrendActivity;

public class RefreshAlarmsReceiver extends BroadcastReceiver {

	private TrendActivity activity;

	public RefreshAlarmsReceiver(TrendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (activity) {
			if (intent.getCharSequenceExtra("msg").equals("refreshAlarms")) {
				try {
					// Any exception from onTimeChanged is swallowed, so a failing refresh does not
					// escape onReceive.
					activity.onTimeChanged(intent.getCharSequenceExtra("data"));
				} catch (Exception ex) {}
			}
		}
	}

}
