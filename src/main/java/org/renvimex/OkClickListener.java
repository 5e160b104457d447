/*
 * Dialog button listener with an empty click handler; it keeps the activity but takes no action
 * when pressed.
 */
package org.renvimex;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    OkClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
