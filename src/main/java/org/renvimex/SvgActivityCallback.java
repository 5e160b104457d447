package org.renvimex;

import org.renvimex.callback.ActivityCallback;

class SvgActivityCallback implements ActivityCallback {

    final svgActivity activity;

    SvgActivityCallback(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public void onRestartRequested() {
        activity.context.runOnUiThread(new RestartRunnable(this));
    }
}
