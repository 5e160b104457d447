/*
 * Carries one URL to the UI thread for loadPageOnUiThread, where run loads it into the activity's
 * view.
 */
package org.renvimex.histomodule;

class LoadPageRunnable implements Runnable {

    LoadPageRunnable(HistoActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    final HistoActivity activity;
    final String url;

    @Override
    public void run() {
        this.activity.loadPage(url);
    }
}
