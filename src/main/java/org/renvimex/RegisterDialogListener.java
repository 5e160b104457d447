/*
 * Handles the registration dialog's button: it reads the code typed into the field, rejects
 * anything not exactly 12 characters, and asks NativeLib.checkCode to validate the rest. A
 * non-negative result saves the code in settings, marks the activity registered, applies the
 * stored code's value to AppSettings.maxRetries and refreshes the registration view; any other
 * result shows an error alert.
 */
package org.renvimex;

import android.content.DialogInterface;
import android.widget.EditText;

import org.renvimex.app.MyApplication;
import org.renvimex.background.NativeLib;

class RegisterDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final EditText codeField;

    RegisterDialogListener(MainActivity activity, EditText codeField){
        this.activity = activity;
        this.codeField = codeField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = codeField.getText().toString();
        // The length check runs before the native call, so an 11-character entry gets the
        // wrong-length alert and never reaches NativeLib.
        if (code==null || code.length()!=12) {
            String title = activity.getString(R.string.error);
            String message = activity.getString(R.string.wrongcodelength);
            activity.showAlert(title, message);
            return;
        }

        // Any result of zero or more counts as valid; a negative result leads to the wrong-code
        // alert.
        boolean codeValid = (NativeLib.checkCode(code))>=0;

        if (codeValid) {
            MyApplication.settings.setKey(code);
            String title = activity.getString(R.string.codeok);
            String message = activity.getString(R.string.regnow);
            activity.showAlert(title, message);
            activity.registered = true;

            // apply the value of the stored registration code
            String registrationCode = MyApplication.settings.getKey();
            // The code is read back from settings and checked again; a non-negative result becomes
            // the retry limit, so a result of 5 sets maxRetries to 5.
            Integer registered = -1;
            if (registrationCode != null && !registrationCode.isEmpty())
                registered = NativeLib.checkCode(registrationCode);
            if (registered >= 0)
                AppSettings.maxRetries = registered;

            activity.updateRegistrationView();
        }
        else {
            String title = activity.getString(R.string.error);
            String message = activity.getString(R.string.wrongcode);
            activity.showAlert(title, message);
        }
    }
}
