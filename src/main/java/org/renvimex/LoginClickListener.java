/*
 * Login button handler: reads the username and password fields, calls Login.login, and shows a
 * success or failure alert through the activity's context. It then refreshes the screen's views
 * whatever the outcome.
 */
package org.renvimex;

import android.view.View;
import android.widget.EditText;

import org.renvimex.core.Login;

class LoginClickListener implements View.OnClickListener {
	final LoginLogoutActivity activity;

	LoginClickListener(LoginLogoutActivity loginLogoutActivity) {
		this.activity = loginLogoutActivity;
	}

	@Override
	public void onClick(View v) {
		boolean success = Login.login(
				((EditText) activity.findViewById(R.id.login_username)).getText().toString(),
				((EditText) activity.findViewById(R.id.login_password)).getText().toString());
		if (success) {
			activity.context.myAlert("",
					activity.getResources().getString(R.string.successfully_logged_in));
		} else {
			activity.context.myAlert("",
					activity.getResources().getString(R.string.bad_username_or_password));
		}
		activity.refreshViews();
	}
}
