/*
 * Click handler that opens the ViewPagerExample screen, started from the MainActivity's context.
 */
package org.renvimex;

import android.content.Intent;
import android.view.View;

import org.renvimex.helper.ViewPagerExample;

class ShowClickListener implements View.OnClickListener {
	final MainActivity activity;

	ShowClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.context, ViewPagerExample.class);
		activity.context.startActivity(intent);
	}
}
