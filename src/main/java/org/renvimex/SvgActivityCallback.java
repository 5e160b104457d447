/*
 * Turns a loader timeout into an activity restart, posted to the UI thread through
 * RestartRunnable.
 */
package org.renvimex;

import org.renvimex.loader.ActivityCallback;

class SvgActivityCallback implements ActivityCallback {

    final svgActivity activity;

    SvgActivityCallback(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public void onTimeout() {
        activity.context.runOnUiThread(new RestartRunnable(this));
    }
}
