/*
 * Dialog button listener whose click does nothing, so pressing the button just closes the dialog
 * by the default behaviour.
 */
package org.renvimex.settings;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	DismissClickListener(SettingsFragment settingsFragment) {
		super();
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
