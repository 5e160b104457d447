/*
 * Creates the shared lifecycle tracker and settings when the process starts, and exposes them as
 * static fields that the service controller, tasks and FTP holder read directly.
 */
package org.renvimex.app;

import android.app.Application;

import org.renvimex.core.AppSettings;

public class MyApplication extends Application {
    
    public static PlcServiceController lifecycleTracker;
    public static AppSettings settings;
    public static String serverUrl="";
    
    @Override
    public void onCreate() {
        lifecycleTracker = new PlcServiceController(this);
        registerActivityLifecycleCallbacks(lifecycleTracker);
        // Activities are only created after Application.onCreate returns, so the tracker's
        // callbacks always find settings assigned.
        this.settings = new AppSettings(this);
    }
    
}
