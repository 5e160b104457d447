/*
 * View click listener that forwards every click to the activity's showRegistrationDialog, which
 * opens the registration prompt.
 */
package org.renvimex;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {

    final MainActivity activity;

    RegisterClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showRegistrationDialog();
    }

}
