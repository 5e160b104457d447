package org.renvimex.settings;

import android.os.Bundle;

import org.renvimex.BaseActivity;

/**
 * Shows the settings fragment as the whole content of the screen.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment(this)).commit();
	}
}
