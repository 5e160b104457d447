/*
 * Starts and stops the PLC background service in step with the app's activities. Static counters
 * of created and destroyed activities tell when no activity instance remains, which stops the
 * service at once. Resumed and stopped counters tell when the app has left the foreground, which
 * schedules a StopServiceTask one second later unless background running is enabled. Starting any
 * activity cancels that pending stop. The launch Intent kept in ServiceState marks a started
 * service, and clearing it lets the next activity start relaunch the service.
 */
package org.renvimex.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;

import org.renvimex.ServiceState;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;

public class PlcServiceController implements Application.ActivityLifecycleCallbacks {
    
    /**
     * The counters are static, so every tracker instance shares them; equal created and destroyed
     * counts mean no activity instance is left.
     */
    private static int createdCount=0;
    private static int destroyedCount=0;
    private static int resumedCount=0;
    private static int stoppedCount=0;
    Context context;
    /**
     * At most one delayed stop is pending, because each path that schedules one first cancels the
     * previous timer.
     */
    private static Timer stopTimer;
    
    public PlcServiceController(Context context) {
        this.context=context;
    }
    
    /**
     * Scans running services for the PLC class name, so that startService is only issued when no
     * instance is running.
     */
    public boolean isPlcRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            service.service.getClassName();
            if (service.service.getClassName().equals("org.renvimex.background.PLC")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Prefers the saved launch Intent and falls back to scanning running services without one; any
     * exception is caught so the lifecycle callback continues.
     */
    public void stopPlcService() {
        try {
            if (ServiceState.launchIntent!=null) {
                context.stopService(ServiceState.launchIntent);
                ServiceState.launchIntent=null;
            } else {
                this.stopRunningPlcServices();
            }
        } catch (Exception e) {
        }
    }
    
    public void stopRunningPlcServices() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            service.service.getClassName();
            if (service.service.getClassName().equals("org.renvimex.background.PLC")) {
                Intent intentLaunch = new Intent(context, PLC.class);
                context.stopService(intentLaunch);
            }
        }
        
        
    }
    
    /**
     * Reuses an existing launch Intent; the service only starts once AppContext.dataModel is
     * loaded and no instance is already running.
     */
    public void startPlcService() {
        if (ServiceState.launchIntent==null) {
            ServiceState.launchIntent = new Intent(context, PLC.class);
        }
        if (isPlcRunning()==false && AppContext.dataModel!=null) {
            context.startService(ServiceState.launchIntent);
        }
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        createdCount++;
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ako nema vise aktivnih komponenata tada gasi servis
        destroyedCount++;
        // Example: A created (1), B created (2), B destroyed (1 of 2), A destroyed (2 of 2), which
        // stops the service.
        if (createdCount==destroyedCount) {
            this.stopPlcService();
        }
        
    }

    @Override
    public void onActivityPaused(Activity activity) {
        
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // broj uradjenih onResume rute povecava
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An activity starting within the one-second grace period cancels the delayed stop, so
        // moving between activities does not bounce the service.
        if (stopTimer!=null ) {
            stopTimer.cancel();
            stopTimer.purge();
            stopTimer=null;
        }
        
        // A start is only attempted here when the launch Intent is cleared, which is the state
        // left by StopServiceTask or stopPlcService.
        if (ServiceState.launchIntent==null) {
            ServiceState.launchIntent = new Intent(context, PLC.class);
            if (isPlcRunning() == false && AppContext.dataModel!=null) {
                context.startService(ServiceState.launchIntent);
                
            }
        }
        
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        // Example: A resumed (1), B resumed (2), A stopped (1 of 2) keeps running; B stopped on
        // leaving the app (2 of 2) schedules the stop.
        if  (resumedCount==stoppedCount) {
            if (stopTimer!=null) {
                stopTimer.cancel();
                stopTimer.purge();
                stopTimer=null;
            }
            // With run-in-background enabled no stop is scheduled, so the service outlives the
            // visible UI.
            if (MyApplication.settings.isRunInBackground()==false) {
                stopTimer = new Timer();
                // The 1000 ms delay gives the next activity's onActivityStarted a window to cancel
                // the stop.
                stopTimer.schedule(new StopServiceTask(this), 1000);
            }
        }
        
    }
}
