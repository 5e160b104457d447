package org.renvimex;

/**
 * Waits until the web view has been laid out (at most one second), since the page is scaled to
 * its size, then runs the reload on the UI thread.
 */
class SvgLoaderThread extends Thread {

    final svgActivity activity;

    SvgLoaderThread(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public void run() {
        for (int i = 0; i < 20 && activity.webView != null && activity.webView.getWidth() == 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        activity.runOnUiThread(new SvgRedrawRunnable(this));
    }
}
