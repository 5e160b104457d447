/*
 * Restarts the activity by finishing it and starting its own intent again; offlineMode is set
 * first so SvgRedrawRunnable then calls reloadView.
 */
package org.renvimex;

import android.content.Intent;

class RestartRunnable implements Runnable {

    final SvgActivityCallback callback;

    RestartRunnable(SvgActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppSettings.offlineMode = true;
        Intent intent = callback.activity.context.getIntent();
        callback.activity.context.finish();
        callback.activity.context.startActivity(intent);
    }
}
