package org.renvimex.ui;

import android.view.View;

/**
 * Keeps the activity in step with the system UI. When the fullscreen flag is cleared, the bars are
 * shown and a delayed hide is scheduled.
 */
class VisibilityListener implements View.OnSystemUiVisibilityChangeListener
{

	final FullscreenActivity activity;

	VisibilityListener(FullscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{

		// Show the bars when full screen is left, hide them otherwise.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			activity.showIt();
		} else {
			activity.hideIt();
		}

	}

}
