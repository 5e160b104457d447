package org.renvimex;

import android.app.ProgressDialog;

import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.EditorPaths;
import org.renvimex.loader.UiThreadRunner;

/**
 * Switches project off the UI thread: stop the tracker, clear the model, set and load the new
 * project, then restart.
 */
class SwitchProjectTask implements Runnable {
	final BaseActivity activity;
	final CharSequence projectName;
	final ProgressDialog dialog;

	SwitchProjectTask(BaseActivity activity, CharSequence name, ProgressDialog dialog) {
		this.activity = activity;
		this.projectName = name;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(200);
			MyApplication.lifecycleTracker.stopPlcService();
			Thread.sleep(1000);
			// Cleared before the new project loads, so readers see null instead of the old
			// project's data.
			AppContext.dataModel = null;
			MyApplication.settings.setActiveProject(projectName.toString());
			AppContext.initialize();
			UiThreadRunner.initProject(activity.context);
			MyApplication.lifecycleTracker.startPlcService();
		} catch (Exception e) {
			EditorPaths.logException(e);
		}
		// Posted even when a step throws, so the dialog is always dismissed; the menu is rebuilt
		// only when a model was loaded.
		activity.runOnUiThread(new SwitchProjectFinisher(this));
	}
};
