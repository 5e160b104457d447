/*
 * Base list screen that keeps an alarm-status menu entry current and gives its subclasses a shared
 * options menu and action bar. onCreate stores the activity in `activity`, keeps the screen on and
 * requests the action bar. Each setContentView overload then builds the title bar from the stored
 * title and subtitle. An AlarmStatusReceiver, handed this activity, is registered in onResume and
 * removed in onPause and onDestroy. refreshAlarmStatus writes into the menu item captured by
 * onCreateOptionsMenu.
 */
package org.renvimex;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.renvimex.background.AlarmStatusReceiver;
import org.renvimex.core.AppContext;
import org.renvimex.loader.Navigator;
import org.renvimex.loader.UiThreadRunner;

public abstract class AlarmStatusHolder extends ListActivity  {

	/**
	 * Null while unregistered; both register and unregister check it, so onPause followed by
	 * onDestroy unregisters only once.
	 */
	private AlarmStatusReceiver		alarmReceiver;

	/**
	 * Set by setTitle and read by setOwnTitleBar; when null the activity's own title is shown.
	 */
	protected CharSequence			title;

	/**
	 * Applied only when non-null; otherwise the default subtitle resource stays in place.
	 */
	protected CharSequence			subtitle;

	
	/**
	 * Created lazily by getMyIntentFactory, so one Navigator serves the whole activity.
	 */
	private Navigator				intentFactory = null;

	/**
	 * Item 0 of the inflated menu; it stays null until onCreateOptionsMenu has run, which
	 * refreshAlarmStatus relies on.
	 */
	public MenuItem					menuStatAlarm = null;
	/**
	 * Equal to this once onCreate has run; subclasses reach resources and the Navigator through
	 * it, so they must call super.onCreate first.
	 */
	protected AlarmStatusHolder		activity;

	protected void registerAlarmReceiver() {
		// Only one receiver exists at a time; a second call while registered does nothing.
		if (alarmReceiver == null) {
			// ## broadcaster - EVENTS

			final IntentFilter alarmStatusFilter = new IntentFilter(
					"org.renvimex.background.broadcastReceiverAlarmStatus");
			alarmReceiver = new AlarmStatusReceiver(this);
			registerReceiver(alarmReceiver, alarmStatusFilter);
		}
	}

	/**
	 * An empty status clears the menu title; otherwise it is prefixed, e.g. "3" becomes "Alm 3".
	 */
	public void refreshAlarmStatus(final CharSequence statusline) {
		if (statusline.length() == 0) {
			menuStatAlarm.setTitle("");
		} else {
			menuStatAlarm.setTitle("Alm " + statusline);
		}
	}

	protected void unregisterAlarmReceiver() {
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
			// Reset so a later registerAlarmReceiver creates and registers a fresh receiver.
			alarmReceiver = null;
		}
	}

	// ################################################
	// # TITLE BAR ##################################
	// ################################################
	protected void setOwnTitleBar() {

		// Defaults are set first and then overwritten: the title becomes the stored title or the
		// activity title, and the subtitle becomes the stored one if present.
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.app_name);
		actionBar.setSubtitle(R.string.DiscoverDimesions);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.show();

		if (title != null) {
			actionBar.setTitle(title);
		} else {
			actionBar.setTitle(getTitle());
		}

		if (subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	/**
	 * Builds the Navigator on first use and returns the same instance afterwards.
	 */
	public Navigator getMyIntentFactory() {
		if (this.intentFactory == null)
			intentFactory = new Navigator(this);
		return intentFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		// A cancelled child closes this screen too.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiThreadRunner.initAppState(this);
		activity = this;

		// Keep screen always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestFeature must come before any content is set, and every setContentView here also
		// builds the title bar through getActionBar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// Without a loaded model, entries 0, 1, 2 and 5 are greyed out; the other entries stay
		// usable.
		if (AppContext.dataModel == null) {
			// DISABLE MENU
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(5).setEnabled(false);
		} // end if

		// The alarm status is item 0 of R.menu.main, as in BaseActivity.
		menuStatAlarm = menu.getItem(0);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAlarmReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_alarms:
			activity.getMyIntentFactory().showMain();
			break;
		case R.id.menu_views:
			startActivity(new Intent(this, menuViewActivity.class));
			break;
		case R.id.menu_trends:
			startActivity(new Intent(this, menuTrendActivity.class));
			break;
		case R.id.menu_dataDatalogs:
			startActivity(new Intent(this, menuDatalogViewsActivity.class));
			break;
		
		case R.id.menu_dataUserActions:
			activity.getMyIntentFactory().openUserActions();
			break;
		
		// Both ids open the project loader.
		case R.id.menu_project:
		case R.id.load_from_designer:
			activity.getMyIntentFactory().openLoadProject();
			break;
		case R.id.menu_settings:
			activity.getMyIntentFactory().openSettings();
			break;
			
		case R.id.menu_help:
			activity.getMyIntentFactory().openHelp();
			break;
		case R.id.menu_alarmstatus:
			activity.getMyIntentFactory().showMain();
			break;
			
		case R.id.menu_login:
			activity.getMyIntentFactory().openLogin();
			break;
		} // end switch
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.unregisterAlarmReceiver();
	}

	@Override
	public void onResume() {

		// Registered here and removed in onPause, so alarm broadcasts reach this screen only while
		// it is in the foreground.
		this.registerAlarmReceiver();
		super.onResume();
	}

	// ################################################
	// # OVERRIDES OF CONTENT ######################
	// ################################################
	@Override
	public void setContentView(int layoutResID) {
		// Each overload sets the content first and then builds the title bar, so subclasses get
		// the bar without calling setOwnTitleBar.
		super.setContentView(layoutResID);
		setOwnTitleBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setOwnTitleBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setOwnTitleBar();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stored and forwarded; the action bar picks it up at the next setContentView, not at
		// once.
		this.title = title;
		super.setTitle(title);
	}
}
