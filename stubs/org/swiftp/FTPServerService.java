/*
 * Stand-in for the FTP server service of the swiftp library (not the real library). Only
 * LoadProjectActivity's unused old start path (startServerOLD) names it; the app serves its
 * project files with Apache FtpServer instead. This plain service only records whether an
 * instance is running.
 */
package org.swiftp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FTPServerService extends Service {
    
    private static volatile boolean running = false;
    
    /** Whether an instance of the service is running. */
    public static boolean isRunning() {
        return running;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }
    
    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
