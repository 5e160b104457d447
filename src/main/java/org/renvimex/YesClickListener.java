/*
 * Dialog button listener that holds the calling MainActivity; its click handler is empty, so a
 * click runs no activity code.
 */
package org.renvimex;

import android.content.DialogInterface;

class YesClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    YesClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
