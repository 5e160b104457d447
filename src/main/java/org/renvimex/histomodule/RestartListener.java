/*
 * Timeout callback for the activity's idle timer. It moves the restart onto the UI thread of
 * activity.context by posting a RestartRunnable.
 */
package org.renvimex.histomodule;

import org.renvimex.loader.ActivityCallback;

class RestartListener implements ActivityCallback {
     

    RestartListener(HistoActivity activity) {
        this.activity = activity;
    }

    final HistoActivity activity;
    @Override
    public void onTimeout() {
        activity.context.runOnUiThread(
                new RestartRunnable(this));
    }
}
