/*
 * Click handler that opens the ViewPagerManual screen, started from the MainActivity's context.
 */
package org.renvimex;

import android.content.Intent;
import android.view.View;

import org.renvimex.helper.ViewPagerManual;

class ManualClickListener implements View.OnClickListener {
	final MainActivity activity;

	ManualClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.context, ViewPagerManual.class);
		activity.context.startActivity(intent);
	}
}
