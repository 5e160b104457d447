/*
 * Runnable that starts the native runtime stack for the project directory, passing alarm and
 * datalog disabled flags and the key from settings. The thread stays alive as long as startStack
 * runs, and PLC.stopThreads calls stopStack and waits for it to end.
 */
package org.renvimex.background;

import org.renvimex.app.MyApplication;
import org.renvimex.core.AppSettings;

class StackTask implements Runnable {

	final PLC plc;
	
	public StackTask(PLC plc) {
		this.plc = plc;
	}
	
	@Override
	public void run() {
        AppSettings settings = MyApplication.settings;
        String projectDir = settings.getProjectDir();
        // The flags are inverted here, so 1 means disabled, the reverse of HistologStartTask.
        int alarmsDisabled = settings.isAlarmsEnabled() == true ? 0 : 1;
        int datalogsDisabled = settings.isDatalogsEnabled() == true ? 0 : 1;
        int logUserActionsDisabled = settings.isLogUserActionsEnabled() == true ? 0 : 1;
        String license = NativeLib.getID(this.plc.appContext);
        NativeLib.startStack(projectDir, alarmsDisabled, datalogsDisabled, MyApplication.settings.getKey());
	}
}
