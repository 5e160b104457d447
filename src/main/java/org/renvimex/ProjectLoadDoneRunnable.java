package org.renvimex;

import android.view.View;

import org.renvimex.app.MyApplication;

/**
 * Runs on the UI thread: hides the progress indicator, shows which project is loaded and rebuilds
 * the options menu from the new data model.
 */
class ProjectLoadDoneRunnable implements Runnable {
	final newProjectLoadedActivity activity;

	ProjectLoadDoneRunnable(newProjectLoadedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressBar.setVisibility(View.INVISIBLE);
		activity.projInfoText.setText(activity.getText(R.string.project) + " "
				+ MyApplication.settings.getActiveProject() + " " + activity.getText(R.string.loaded) + ".");
		activity.refreshOptionsMenu();
	}
}
