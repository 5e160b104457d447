/*
 * OK handler for myAlert dialogs; its empty onClick leaves closing to AlertDialog's own dismiss on
 * button press.
 */
package org.renvimex;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	AlertOkListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

	}
}
