/*
 * Click handler that opens the app's own details page in the store, using a market URI built from
 * the package name and started through the activity's context field.
 */
package org.renvimex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BuyClickListener implements View.OnClickListener {
	final MainActivity activity;

	BuyClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		// Opens this app's page in the store.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		activity.context.startActivity(intent);
	}
}
