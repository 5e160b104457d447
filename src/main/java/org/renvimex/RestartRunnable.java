package org.renvimex;

import android.content.Intent;

class RestartRunnable implements Runnable {

    final SvgActivityCallback callback;

    RestartRunnable(SvgActivityCallback aThis) {
        this.callback = aThis;
    }

    @Override
    public void run() {
        AppSettings.offlineMode = true;
        Intent intent = callback.activity.context.getIntent();
        callback.activity.context.finish();
        callback.activity.context.startActivity(intent);
    }
}
