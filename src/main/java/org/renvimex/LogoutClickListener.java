/*
 * Logout button handler: logs out, announces it through the activity's context, then refreshes the
 * screen's views.
 */
package org.renvimex;

import android.view.View;

import org.renvimex.core.Login;

class LogoutClickListener implements View.OnClickListener {
	final LoginLogoutActivity activity;

	LogoutClickListener(LoginLogoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Login.logout();
		activity.context.myAlert("",
				activity.getResources().getString(R.string.successfully_logged_out));
		activity.refreshViews();
	}
}
