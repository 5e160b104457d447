/*
 * Hides the action bar, the status bar and, on KitKat and later, the navigation bar of a given
 * activity and view, and shows them again for five seconds when the system brings its UI back.
 * setupFullScreen must be called first: it stores the activity and view, creates the handler and
 * HideRunnable, applies the hide flags and registers a VisibilityListener. showIt restores the
 * bars and schedules HideRunnable to call hideIt again after FULLSCREEN_AUTO_DELAY_MILLIS.
 */
package org.renvimex.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

/**
 * For full-screen functionality.
 */
public class FullscreenActivity extends Activity
{

	private Handler fullscreenHandler;
	private Runnable fullscreenRunnable;
	private View view;

	/**
	 * Delay before the system UI is hidden again after it was shown.
	 */
	private static final int FULLSCREEN_AUTO_DELAY_MILLIS = 5000;

	private int mTestFlags, mShowFlags, mHideFlags;
	private Activity act;

	private void registerVisibilityListener() {

		getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(new VisibilityListener(this));

	}

	private void setupFullscreenHandler()
	{
		// Set up the delayed task that hides the system UI again.
		if (fullscreenHandler == null) {
			fullscreenHandler = new Handler();
			fullscreenRunnable = new HideRunnable(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void setupFullScreen(Activity act, View view) {
		this.act = act;
		this.view = view;
		setupFullscreenHandler();
		//hiding UI
		mShowFlags = 0;
		mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

		// On KitKat and later the hide flags are rebuilt from zero, dropping LOW_PROFILE and
		// adding immersive mode, so a swipe reveals the bars and notifies the listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mHideFlags = 0;
			mHideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			mHideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			mHideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		hideIt();
		registerVisibilityListener();

	}

	public void hideIt() {
		this.act.getActionBar().hide();
		this.act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.view.setSystemUiVisibility(mHideFlags);

	}

	public void showIt() {
		this.act.getActionBar().show();
		// setFlags with value 0 and mask FLAG_FULLSCREEN clears only the fullscreen window flag.
		this.act.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.view.setSystemUiVisibility(mShowFlags);
		// Schedule a runnable to hide the status and navigation bar after
		// a short delay.
		this.fullscreenHandler.removeCallbacks(this.fullscreenRunnable);
		// Removing the pending callback first means repeated showIt calls restart the five-second
		// delay instead of queueing several hides.
		this.fullscreenHandler.postDelayed(this.fullscreenRunnable, FULLSCREEN_AUTO_DELAY_MILLIS);
	}

}
