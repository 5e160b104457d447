/*
 * Restarts the screen behind activity.context by finishing it and launching its own intent again.
 */
package org.renvimex.histomodule;

import android.content.Intent;

class RestartRunnable implements Runnable {

    final RestartListener restarter;

    RestartRunnable(RestartListener restarter) {
        this.restarter = restarter;
    }

    @Override
    public void run() {
        // The intent is fetched before finish, so the relaunch repeats the original extras.
        Intent intent = restarter.activity.context.getIntent();
        restarter.activity.context.finish();
        restarter.activity.context.startActivity(intent);
    }
}
