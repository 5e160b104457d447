/*
 * Full-screen base activity that builds the options menu from the loaded data model, routes menu
 * picks to the Navigator, keeps a title bar and an alarm-status entry current, and switches
 * projects. onCreate stores the activity in context, requests the action bar and registers the
 * AlarmStatusReceiver. onResume re-registers the receiver and invalidates the menu; onPause and
 * onDestroy remove the receiver. onCreateOptionsMenu gives submenu entries group ids 1 to 4 and
 * uses the list index as the item id, and onOptionsItemSelected uses both to look the entry back
 * up. switchProject runs SwitchProjectTask on a new thread, and SwitchProjectFinisher rebuilds the
 * menu on the UI thread.
 */
package org.renvimex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renvimex.app.MyApplication;
import org.renvimex.background.AlarmStatusReceiver;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.loader.Navigator;
import org.renvimex.loader.UiThreadRunner;
import org.renvimex.ui.FullscreenActivity;

public abstract class BaseActivity extends FullscreenActivity {

	public Navigator						myIntentFactory				= null;

	/**
	 * Text subtitle set by setSubTitle(CharSequence); when non-empty it beats subtitle_text,
	 * because setOwnTitleBar applies it last.
	 */
	protected CharSequence					subtitle_text_char			= null;
	/**
	 * String resource id for the subtitle; 0 means keep the default subtitle.
	 */
	protected int							subtitle_text;
	/**
	 * Becomes true at the first setOwnTitleBar. After that, setTitle and setSubTitle redraw the
	 * bar at once instead of waiting for setContentView.
	 */
	protected boolean						is_owntitlebar_rendered		= false;
	protected LinearLayout					title_infoel;
	protected Button						title_showmenu;
	protected TextView						title_textview;
	protected ImageView						title_info_locked;
	protected ImageView						title_info_unlocked;
	/**
	 * Set by setTitle; null means the activity's own title is shown.
	 */
	protected CharSequence					title_text;

	/**
	 * Item 0 of the options menu, captured on every onCreateOptionsMenu; null until the menu is
	 * first created.
	 */
	public MenuItem							menuStatAlarm				= null;
	/**
	 * Equal to this after onCreate; helper classes reach the activity and its Navigator through
	 * it.
	 */
	public BaseActivity						context;
	/**
	 * Last menu passed to onCreateOptionsMenu; rereadMenu rebuilds its submenus in place.
	 */
	public Menu								mymenu;

	/**
	 * Current immersive state, flipped by toggleImmerseModeOK after it applies the matching flags.
	 */
	public Boolean							immerse						= false;

	/**
	 * Null while unregistered; register and unregister both check it, so duplicate calls do
	 * nothing.
	 */
	private AlarmStatusReceiver				receiverAlarmStatus;

	public Boolean getImmerse() {
		return immerse;
	}

	/**
	 * Passes the default locale's language through translateLanguageString, so any language
	 * outside its map yields "en".
	 */
	public String getLanguageString() {
		return translateLanguageString(Locale.getDefault().getLanguage());
	}

	/**
	 * Creates one Navigator per activity on first use and reuses it.
	 */
	public Navigator getMyIntentFactory() {
		if (this.myIntentFactory == null)
			myIntentFactory = new Navigator(this);
		return myIntentFactory;
	}

	/**
	 * Shows a cancelable dialog with a single OK button; AlertOkListener does nothing on click, so
	 * the button only closes the dialog.
	 */
	public void myAlert(final String title, final String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new AlertOkListener(this)).create().show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set default settings
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// 0 marks that there is no resource subtitle, so setOwnTitleBar keeps the default.
		subtitle_text = 0;

		UiThreadRunner.initAppState(this);
		context = this;

		// Keep screen always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before any setContentView, which here also calls getActionBar through
		// setOwnTitleBar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// Already registered here, so the null guard turns the first onResume call into a no-op;
		// later onResume calls re-register after onPause.
		registerAlarmReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Cleared and re-inflated on each call, so repeated invalidateOptionsMenu calls do not
		// stack duplicate entries.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		mymenu = menu;

		// Captured before the model check, so alarm updates work even with no project loaded.
		menuStatAlarm = menu.getItem(0);
		// Without a loaded project (during a project switch) the lists stay empty.
		if (AppContext.dataModel == null) {
			return true;
		}

		// Views
		Menu mSub = menu.getItem(1).getSubMenu();
		// Views go under menu item 1 in group 1, using the list index as both id and order. A view
		// is listed only if its stripped title lacks "[PAR]", it is visible, and its viewAccess is
		// at most the current access level. For example, at access level 1 a view with viewAccess
		// 2 is hidden.
		for (int i = 0; i < AppContext.dataModel.views.size(); i++) {
			final String name = AppContext.dataModel.views.get(i).name;
			final String title = AppSettings.stripLeadingDigits(name);
			final int accessLevel = Login.getCurrentAccessLevel();

			if (!title.contains("[PAR]") && (AppContext.dataModel.views.get(i).visible == true)
				&& (AppContext.dataModel.views.get(i).viewAccess.intValue() <= accessLevel)) {
				mSub.add(1, i, i, title);
			}
		}

		// Trends
		mSub = menu.getItem(2).getSubMenu();
		// Every trend is listed, in group 2, under menu item 2.
		for (int i = 0; i < AppContext.dataModel.trends.size(); i++) {
			final String name = AppContext.dataModel.trends.get(i).name;
			final String title = AppSettings.stripLeadingDigits(name);
			mSub.add(2, i, i, title);
		}

		// Datalogs
		mSub = menu.getItem(4).getSubMenu();
		// Datalog views go under menu item 4 in group 3; item 3 keeps only its inflated content.
		for (int i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
			final String name = AppContext.dataModel.datalogViews.get(i).name;
			final String title = AppSettings.stripLeadingDigits(name);
			mSub.add(3, i, i, title);
		}

		// Projects
		mSub = menu.getItem(6).getSubMenu();
		mSub.getItem(0).setIcon(R.drawable.navback);
		// Each project directory becomes a group 4 entry with its array index as id. The active
		// project's entry is disabled, so it cannot be picked again.
		CharSequence[] projectArr = MyApplication.settings.listProjectDirs();
		for (int i = 0; i < projectArr.length; i++) {
			CharSequence projectName = projectArr[i];

			MenuItem projectItem = mSub.add(4, i, i, projectName);
			if (MyApplication.settings.getActiveProject().equals(projectName)) {
				projectItem.setEnabled(false);
			}
		}
		
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAlarmReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Closing and reopening the options menu returns from a submenu to the top level.
		case R.id.menu_back:
			closeOptionsMenu();
			openOptionsMenu();
			break;
		case R.id.menu_alarms:
		case R.id.menu_alarmstatus:
			context.getMyIntentFactory().showMain();
			break;
		case R.id.menu_dataUserActions:
			context.getMyIntentFactory().openUserActions();
			break;
		case R.id.load_from_designer: // load
			context.getMyIntentFactory().openLoadProject();
			break;
		case R.id.menu_settings:
			context.getMyIntentFactory().openSettings();
			break;
		case R.id.menu_help:
			context.getMyIntentFactory().openHelp();
			break;
		case R.id.menu_login:
			context.getMyIntentFactory().openLogin();
			break;
		default:
			// Dynamic entries carry their group and list index. Each index is checked against the
			// current list size, so an entry left over from an older model does nothing. Group 4
			// re-reads the project directories, so the index refers to the list as it is now.
			final int id = item.getItemId();
			if ((item.getGroupId() == 1) && (id < AppContext.dataModel.views.size())) {
				// Views
				final String name = AppContext.dataModel.views.get(id).name;
				final String description = AppContext.dataModel.views.get(id).description;
				context.getMyIntentFactory().openView(name, description);
			} else if ((item.getGroupId() == 2) && (id < AppContext.dataModel.trends.size())) {
				// Trends
				final String name = AppContext.dataModel.trends.get(id).name;
				final String description = AppContext.dataModel.trends.get(id).desc;
				context.getMyIntentFactory().openTrend(name, description);
			} else if ((item.getGroupId() == 3) && (id < AppContext.dataModel.datalogViews.size())) {
				// Datalogs
				final String name = AppContext.dataModel.datalogViews.get(id).name;
				final String description = AppContext.dataModel.datalogViews.get(id).desc;
				context.getMyIntentFactory().openHistoryDatalogs(name, description);
			} else if (item.getGroupId() == 4) {
				CharSequence[] projectArr = MyApplication.settings.listProjectDirs();
				if (id < projectArr.length) {
					CharSequence projectName = projectArr[id];
					switchProject(projectName);
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.unregisterAlarmReceiver();
	}

	@Override
	public void onResume() {
		// Re-registers the receiver dropped in onPause and rebuilds the menu, so it reflects the
		// current model and access level.
		this.registerAlarmReceiver();
		this.invalidateOptionsMenu();
		super.onResume();
	}

	public void onServiceConnected() {
		// Override in subclasses
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * An empty status blanks the menu entry; otherwise "Alm " is prefixed, e.g. "2" gives "Alm 2".
	 * menuStatAlarm must already be set by onCreateOptionsMenu.
	 */
	public void refreshAlarmStatus(final CharSequence statusline) {
		if (statusline.length() == 0) {
			menuStatAlarm.setTitle("");
		} else {
			menuStatAlarm.setTitle("Alm " + statusline);
		}
	}

	protected void registerAlarmReceiver() {
		if (this.receiverAlarmStatus == null) {
			// ## broadcaster - EVENTS

			final IntentFilter alarmStatusFilter = new IntentFilter(
					"org.renvimex.background.broadcastReceiverAlarmStatus");
			this.receiverAlarmStatus = new AlarmStatusReceiver(this);
			registerReceiver(receiverAlarmStatus, alarmStatusFilter);
		}
	}

	/**
	 * Restarts this screen with its own intent; the zero transitions and the NO_ANIMATION flag
	 * keep the swap from animating.
	 */
	public void reloadActivity() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Rebuilds submenus 1, 2 and 4 of the stored menu in place. Each is cleared, given a back
	 * entry in group 100, then filled with every view, trend and datalog. Nothing is rebuilt when
	 * no menu exists yet or no model is loaded, but the menu is invalidated either way.
	 */
	public void rereadMenu() {
		if (mymenu != null && AppContext.dataModel != null) {
			Menu mSub = mymenu.getItem(1).getSubMenu();
			mSub.clear();
			// The back entry uses menu_back, which onOptionsItemSelected answers by reopening the
			// top-level menu.
			mSub.add(100, R.id.menu_back, 0, R.string.goback);

			for (int i = 0; i < AppContext.dataModel.views.size(); i++) {
				final String name = AppContext.dataModel.views.get(i).name;
				final String title = AppSettings.stripLeadingDigits(name);
				mSub.add(1, i, i, title);
			}

			mSub = mymenu.getItem(2).getSubMenu();
			mSub.clear();
			mSub.add(100, R.id.menu_back, 0, R.string.goback);
			for (int i = 0; i < AppContext.dataModel.trends.size(); i++) {
				final String name = AppContext.dataModel.trends.get(i).name;
				final String title = AppSettings.stripLeadingDigits(name);
				mSub.add(2, i, i, title);
			}

			mSub = mymenu.getItem(4).getSubMenu();
			mSub.clear();
			mSub.add(100, R.id.menu_back, 0, R.string.goback);
			for (int i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
				final String name = AppContext.dataModel.datalogViews.get(i).name;
				final String title = AppSettings.stripLeadingDigits(name);
				mSub.add(3, i, i, title);
			}
		}

		invalidateOptionsMenu();
	}

	// ################################################
	// # OVERRIDES OF CONTENT ######################
	// ################################################
	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		setOwnTitleBar();
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		setOwnTitleBar();
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setOwnTitleBar();
	}

	// ################################################
	// # TITLE BAR ##################################
	// ################################################
	public void setOwnTitleBar() {
		// Set first, so later setTitle and setSubTitle calls redraw the bar at once.
		is_owntitlebar_rendered = true;
		ActionBar actionBar = getActionBar();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Set actionbar background color to transparent.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
			actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
		} 
		// Defaults first, then overrides. title_text or the activity title replaces the app name.
		// The subtitle resource, and after it the text subtitle if non-empty, replace the default
		// subtitle.
		actionBar.setTitle(R.string.app_name);
		actionBar.setSubtitle(R.string.DiscoverDimesions);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.show();

		if (title_text != null) {
			actionBar.setTitle(title_text);
		} else {
			actionBar.setTitle(getTitle());
		}

		if (subtitle_text != 0) {
			actionBar.setSubtitle(subtitle_text);
		}

		if (subtitle_text_char != null) {
			if (subtitle_text_char.length() > 0) {
				actionBar.setSubtitle(subtitle_text_char);
			}
		}
	}


	/**
	 * Stores the resource id and redraws only if the bar has been built; otherwise the value
	 * applies at the next setContentView.
	 */
	public void setSubTitle(final int value) {
		this.subtitle_text = value;
		if (is_owntitlebar_rendered) {
			setOwnTitleBar();
		}
	}

	/**
	 * A null or empty value leaves the resource or default subtitle showing.
	 */
	public void setSubTitle(final CharSequence value) {
		this.subtitle_text_char = value;
		if (is_owntitlebar_rendered) {
			setOwnTitleBar();
		}
	}

	@Override
	public void setTitle(final CharSequence title) {
		// Stored for setOwnTitleBar, which would otherwise reset the title to the app name
		// whenever it rebuilds the bar.
		title_text = title;
		super.setTitle(title);
		if (is_owntitlebar_rendered) {
			setOwnTitleBar();
		}
	}

	// ############# PROJECT SWITCHING ########################
	public void switchProject(CharSequence name) {
		// Picking the active project does nothing. Otherwise a cancelable, indeterminate progress
		// dialog is shown, and the switch runs on a new thread because SwitchProjectTask sleeps
		// and reloads the project. SwitchProjectFinisher later dismisses the dialog on the UI
		// thread.
		if (!MyApplication.settings.getActiveProject().equals(name)) {
			ProgressDialog dialog = ProgressDialog.show(this, "Please wait ...", "Switching Projects ...", true);
			dialog.setCancelable(true);
			new Thread(new SwitchProjectTask(this, name, dialog)).start();
		}
	}

	
	public void toggleImmerseMode() {

	}

	public void toggleImmerseModeOK() {

		// The flags are chosen from the state before the flip. Entering hides the status and
		// navigation bars with sticky immersive mode; leaving sets only layout-stable.
		if (!immerse) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		immerse = !immerse;

	}

	/**
	 * Maps system language codes to the app's codes, rebuilding the map on each call; e.g. "de"
	 * gives "ge", "ja" gives "jp", and "fr" falls back to "en".
	 */
	public String translateLanguageString(final String sysLang) {
		Map<String, String> codesMap = new HashMap<String, String>();
		codesMap.put("cs", "cs");
		codesMap.put("en", "en");
		codesMap.put("de", "ge");
		codesMap.put("ja", "jp");

		if (codesMap.containsKey(sysLang)) {
			return codesMap.get(sysLang);
		}

		return "en";
	}

	protected void unregisterAlarmReceiver() {
		if (this.receiverAlarmStatus != null) {
			// Called from both onPause and onDestroy; the null reset makes the second call skip
			// unregisterReceiver.
			this.unregisterReceiver(this.receiverAlarmStatus);
			this.receiverAlarmStatus = null;
		}
	}
}
