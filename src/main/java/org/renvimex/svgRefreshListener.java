package org.renvimex;

/**
 * Told by the web view when its size changes. A view already loaded for another width is loaded
 * again, so that its scale and page size fit the new one (e.g. after a rotation; a keyboard that
 * only takes height does not reload it).
 */
public class svgRefreshListener {

    final svgActivity activity;

    svgRefreshListener(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (activity.viewLoaded && width != oldWidth) {
            // loadView skips the view it loaded last, so that mark is cleared first.
            activity.lastView = "";
            activity.reloadView();
        }
    }
}
