/*
 * Delayed task posted by showIt; running it calls the activity's hideIt.
 */
package org.renvimex.ui;

class HideRunnable implements Runnable
{

	final FullscreenActivity activity;

	HideRunnable(FullscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.hideIt();
	}

}
