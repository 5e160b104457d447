package org.renvimex;

import org.renvimex.app.MyApplication;
import org.renvimex.loader.UiThreadRunner;

/**
 * Loads the project named in the intent (the active one when no name is given) with the PLC
 * service stopped, then shows the loaded status.
 */
class ProjectLoadRunnable implements Runnable {
	final newProjectLoadedActivity activity;

	ProjectLoadRunnable(newProjectLoadedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MyApplication.lifecycleTracker.stopPlcService();
		if (activity.projName != null) {
			MyApplication.settings.setActiveProject(activity.projName);
		}
		UiThreadRunner.initProject(activity);
		MyApplication.lifecycleTracker.startPlcService();
		activity.showLoadedStatus();
	}
}
