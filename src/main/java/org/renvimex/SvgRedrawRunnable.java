/*
 * Finishes showing a loaded SVG view: turns JavaScript on, registers the SVG receiver, restores
 * saved state, points the PLC service at the view or starts binding to it, then reloads the view
 * or starts polling.
 */
package org.renvimex;

import android.content.Context;

class SvgRedrawRunnable implements Runnable {

    final SvgLoaderThread loader;

    SvgRedrawRunnable(SvgLoaderThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.webView.destroyDrawingCache();
        loader.activity.webView.getSettings().setJavaScriptEnabled(true);
             
        loader.activity.registerSvgReceiver();
        
        loader.activity.restoreState();
        
        if(loader.activity.plcBound){
            loader.activity.plc.setCurrentRequest(loader.activity.viewInfo, loader.activity.viewName, loader.activity.refreshInterval);
        }else{
            loader.activity.bindService(loader.activity.plcIntent, loader.activity.plcConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The view asked for (AppSettings.viewName) is compared with the one loaded last.
        if (loader.activity.lastView == null) {
            // A first run therefore compares equal and goes on to polling.
            loader.activity.lastView = AppSettings.viewName;
        }
        if (AppSettings.viewName != null) {
            // Groups as (non-null, differs from lastView and non-empty) or offlineMode: with
            // lastView "main", asking for "pump" reloads, and without offlineMode asking for
            // "MAIN" polls; offlineMode set by a restart always reloads and is cleared.
            if (AppSettings.viewName != null
                    && !AppSettings.viewName.equalsIgnoreCase(loader.activity.lastView)
                    && !AppSettings.viewName.isEmpty()
                    || AppSettings.offlineMode) {
                AppSettings.offlineMode = false;
                loader.activity.reloadView();
            } else {
                loader.activity.startPolling();
            }
            loader.activity.webView.invalidate();
        }
    }
}
