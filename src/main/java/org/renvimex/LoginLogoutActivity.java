/*
 * Login and logout screen. onCreate inflates the layout and wires both buttons to listeners that
 * receive this activity. It then calls refreshViews, which shows either the login table or the
 * logout table, depending on Login's state.
 */
package org.renvimex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.renvimex.core.Login;

public class LoginLogoutActivity extends BaseActivity {

	/**
	 * Rebuilds the screen from Login.isLoggedIn(), so it can be called again after the state
	 * changes. When logged out, it also empties the username and password fields.
	 */
	final void refreshViews() {
		
		boolean isLoggedIn = Login.isLoggedIn();
		
		TableLayout loginBox = ((TableLayout) findViewById(R.id.login_table));
		loginBox.setVisibility(!isLoggedIn ? View.VISIBLE : View.GONE);
		
		TableLayout logoutBox = ((TableLayout) findViewById(R.id.logout_table));
		logoutBox.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		
		TextView loggedInStatus = (TextView) findViewById(R.id.logged_in_or_notlogged);
		
		if (isLoggedIn) {
			TextView curLevelText = (TextView) findViewById(R.id.login_curlevel);
			curLevelText.setText(String.valueOf(Login.getAccessLevel()));

			loggedInStatus.setText(getResources().getString(R.string.logged_in_as, Login.getAccountName()));
		} else {
			loggedInStatus.setText(getResources().getString(R.string.notlogged_in));
			
			EditText login_username = (EditText) findViewById(R.id.login_username);
			login_username.setText("");
			EditText login_password = (EditText) findViewById(R.id.login_password);
			login_password.setText("");
		}
		
		// When a menu has been kept in mymenu, it is rebuilt so its items match the new login
		// state.
		if (mymenu != null) {
			onCreateOptionsMenu(mymenu);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginlogout);
        
        // add click listener to Login button
        Button loginBtn = (Button) findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new LoginClickListener(this));
        
        // add click listener to Logout button
        Button logoutBtn = (Button) findViewById(R.id.logout_button);
        logoutBtn.setOnClickListener(new LogoutClickListener(this));
        
        // Runs after both listeners are attached, so the first screen already shows the current
        // login state.
        refreshViews();
    }
	
}
