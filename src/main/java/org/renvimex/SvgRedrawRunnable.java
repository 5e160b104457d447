package org.renvimex;

import android.content.Context;

class SvgRedrawRunnable implements Runnable {

    final SvgLoaderThread loader;

    SvgRedrawRunnable(SvgLoaderThread aThis) {
        loader = aThis;
    }

    @Override
    public void run() {
        loader.activity.webView.destroyDrawingCache();
        loader.activity.webView.getSettings().setJavaScriptEnabled(true);
             
        loader.activity.configureWebView();
        
        loader.activity.loadSettings();
        
        if(loader.activity.historyBound){
            loader.activity.historyInterface.setup(loader.activity.tableType, loader.activity.documentName, loader.activity.extraParams);
        }else{
            loader.activity.bindService(loader.activity.historyIntent, loader.activity.historyConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (loader.activity.documentName == null) {
            loader.activity.documentName = loader.activity.defaultDocument;
        }
        if (loader.activity.defaultDocument != null) {
            if (loader.activity.defaultDocument != null
                    && !loader.activity.defaultDocument.equalsIgnoreCase(loader.activity.documentName)
                    && !loader.activity.defaultDocument.isEmpty()
                    || AppSettings.offlineMode) {
                AppSettings.offlineMode = false;
                loader.activity.reloadDocument();
            } else {
                loader.activity.onPageReady();
            }
            loader.activity.webView.invalidate();
        }
    }
}
