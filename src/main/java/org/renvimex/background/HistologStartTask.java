/*
 * Runnable that starts native history logging from the current settings, then starts history
 * reading. Logging only starts when datalogs are on, when alarm logging is on together with
 * alarms, or when user-action logging is on, and each flag is passed as 1 or 0. PLC.startHistoread
 * checks the same condition itself before starting.
 */
package org.renvimex.background;

import org.renvimex.app.MyApplication;
import org.renvimex.core.AppSettings;

class HistologStartTask implements Runnable {
    
    final PLC plc;
    
    public HistologStartTask(PLC plc) {
        this.plc = plc;
    }
    
    @Override
    public void run() {
        
        AppSettings settings = MyApplication.settings;
        int alarmsEnabled = settings.isAlarmsEnabled() ? 1 : 0;
        int datalogsEnabled = settings.isDatalogsEnabled() ? 1 : 0;
        int logUserActionsEnabled = settings.isLogUserActionsEnabled() ? 1 : 0;
        
        if (settings.isDatalogsEnabled() || (settings.isLogAlarmsEnabled() && settings.isAlarmsEnabled() == true) ||
                settings.isLogUserActionsEnabled()) {
            MyApplication.settings.getProjectDir();
            // Unlike startHistoread, the directories are passed as returned, without removing
            // their last character.
            NativeLib.histologStart(MyApplication.settings.getProjectDir(),
                    MyApplication.settings.getDatalogDir(), datalogsEnabled, alarmsEnabled, logUserActionsEnabled);
        }
        plc.startHistoread();
    }
}
