/*
 * Web-view activity that shows alarms, trends, datalogs or user actions depending on
 * AppSettings.tableType, and keeps a bound service in step with it. The shared static AppSettings
 * fields decide the titles, the placeholders filled in processHtml, and which menu items are
 * visible. For alarms views, live or history mode is sent to the service through setAlarmMode, and
 * a broadcast receiver refreshes the page. That receiver is registered on resume and removed on
 * pause. onResume reloads the table only when the selected item or table type differs from the
 * last one loaded. Trends selected from the menu load in place, while views, datalogs and other
 * screens are opened through the intent factory.
 */
package org.renvimex.trend;

import com.google.gson.Gson;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebSettings;

import org.renvimex.AppSettings;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.background.RefreshAlarmsReceiver;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.histomodule.HistoActivity;
import org.renvimex.histomodule.HistoWebViewClient;
import org.renvimex.histomodule.noobfuscate.webHistoInterface;
import org.renvimex.histomodule.noobfuscate.webTrendInterface;
import org.renvimex.views.SvgView;

/**
 * <b>Alarm window activity</b> Generic web view used to display alarms, trend
 * views, datalogs and useractions
 * 
 */
public class TrendActivity extends HistoActivity {


	/**
	 * Non-null only while registered; registerAlarmReceiver and unregisterAlarmReceiver use this
	 * to avoid registering twice or unregistering nothing.
	 */
	protected RefreshAlarmsReceiver alarmReceiver = null;
	private Menu optionsMenu;
	/**
	 * Local copy of AppSettings.alarmHistoryMode, read lazily on the first isHistoryMode call and
	 * written back by setHistoryMode.
	 */
	private boolean historyMode = true;
	protected boolean historyModeLoaded = false;

	private void setHistoryMode(boolean pHistoryMode) {
		this.historyMode = pHistoryMode;
        // Stored globally so a new instance of this activity picks up the same mode on its first
        // isHistoryMode call.
        AppSettings.alarmHistoryMode = this.historyMode;
		if (serviceBound) {
            // The service takes an online flag, the inverse of history mode: history true sends
            // false. Nothing is sent before binding; onServiceConnected sends the mode then.
            plc.setAlarmMode(!this.historyMode, updateInterval);
		}
	}

	/**
	 * Forward the new cursor position to the bound service.
	 */
	public void notifyCursorPosition(int newCurPos) {
		if (serviceBound) {
            plc.setCursorPosition(newCurPos);
		}
	}

	/**
	 * Set visibility of the history / online menu items depending on whether
	 * this is the alarms view and on the history mode
	 * 
	 * @param menu
	 */
	public void updateMenuState(Menu menu) {

		// onPrepareOptionsMenu passes its menu; a null argument falls back to the menu saved in
		// onCreateOptionsMenu, which is only saved when a project model is loaded.
		if (menu == null)
			menu = optionsMenu;

		// In alarms views exactly one of the first two items is shown, chosen by history mode; for
		// every other view both are hidden.
		if (isAlarmsView()) {
			if (isHistoryMode()) {
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(true);
			} else {
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(false);
			}
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}
	}

	/**
	 * Refresh period handed to setAlarmMode; updateTitles replaces it with the alarm
	 * configuration's refreshInterval when a model with alarm settings is loaded.
	 */
	private int updateInterval = 1000; // update interval passed to the service

	/**
	 * Push the given time to the page once the web view is ready.
	 */
	public void onTimeChanged(CharSequence time) {
		if (pageLoaded) {
			sendUpdateData(time);
		}
	}

	public void sendUpdateData(CharSequence time) {
		// The time text is inserted into the script unquoted, so it must already be a valid
		// JavaScript expression, such as a number.
		loadPageOnUiThread("javascript: objelement.GetUpdateData.call(objelement,"
				+ time + ",new Date(),true);");
	}

	@Override
	public String getTableType() {
		return AppSettings.tableType;
	}

	/**
	 * Last loaded view, used to detect when the page has to be reloaded
	 */
	private String lastViewName = "";
	private String lastTableType = "";


	/**
	 * Fill the view name placeholders of the page template
	 */
	@Override
	protected String processHtml(String html) {
		Gson encoder = new Gson();
		// Trend pages get the name in the trend path placeholder, and other pages in the dialog
		// view placeholder, where a null name becomes undefined. The quotes around each
		// placeholder are replaced as well, so Gson supplies its own. For example, the name Tank 1
		// becomes the JavaScript string literal "Tank 1".
		if (AppSettings.tableType.equalsIgnoreCase("trend")) {
			html = html.replace("\"{#AST#TRENDPATH}\"",
					encoder.toJson(getDialogViewName()));
		} else {
			html = html.replace(
					"\"{#AST#DLGVIEWNAME}\"",
					getDialogViewName() == null ? "undefined" : encoder
							.toJson(getDialogViewName()));
		}
		
		return html;
	}

	public boolean isHistoryMode() {
		// The global is read only once, so later setHistoryMode calls are tracked in the local
		// field.
		if (historyModeLoaded == false) {
			historyMode = AppSettings.alarmHistoryMode;
			historyModeLoaded = true;
		}
		return historyMode;
	}

	/**
	 * Whether the current view is an alarms view
	 */

	private boolean isAlarmsView() {
		// This is a case-sensitive substring test, unlike the equalsIgnoreCase checks used for the
		// other table types.
		return AppSettings.tableType.contains("Alarms");
	}

	/**
	 * Update titles based on the view that is currently selected If this is
	 * alarmsview then can have history mode of live mode displaying.
	 */
	public void updateTitles() {
		setSubTitle("");
		if (isAlarmsView()) {
			setTitle(isHistoryMode() ? R.string.HistoryAlarms : R.string.ActiveAlarms);
			setSubTitle(isHistoryMode() ? R.string.HistoryAlarms : R.string.ActiveAlarms);
			
			try{
				// The interval is narrowed to int by the cast; if reading the configuration
				// throws, the previous interval is kept.
				if(AppContext.dataModel != null && AppContext.dataModel.alarmConfig != null)
					updateInterval = (int) AppContext.dataModel.alarmConfig.refreshInterval;
			}catch(Exception e){}
			
		} else if (AppSettings.tableType.equalsIgnoreCase("historyUsrA")) {
			setTitle(R.string.useractions);
			setSubTitle(R.string.useractions2);
		} else {
			setTitle(getDialogViewName());
			String itemDesc = AppSettings.tableItemDesc;
			
			// A description from the selected item takes priority; otherwise the subtitle falls
			// back by table type, and a single space is used when no type matches.
			if (itemDesc != null && !itemDesc.isEmpty()){
				setSubTitle(itemDesc);
			}else{
				if(AppSettings.tableType.equalsIgnoreCase("trend")){
					setSubTitle(R.string.advtrend);
				} else if (AppSettings.tableType.equalsIgnoreCase("historyDatalogs")) {
					setSubTitle(R.string.dlgview);
				}		
				else{
					setSubTitle(" ");
				}
			}
		}
	}

	public String getDialogViewName() {
		// Alarms views always use the fixed name ALARMS, which is also what goes into the page and
		// into lastViewName.
		return isAlarmsView()?"ALARMS":AppSettings.tableItemName;
	}

	/**
	 * Register to get broadcasts to refresh web view
	 */
	protected void registerAlarmReceiver() {
		super.registerAlarmReceiver();
		// Registering only when no receiver exists keeps repeated onResume calls from adding a
		// second receiver.
		if (alarmReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"org.renvimex.background.broadcastReceiverAlarmsWEB");
			alarmReceiver = new RefreshAlarmsReceiver(this);
			registerReceiver(alarmReceiver, filter);
		}
	}

	/**
	 * Unregister alarm receiver
	 */
	protected void unregisterAlarmReceiver() {
		super.unregisterAlarmReceiver();
		if (alarmReceiver != null)
			unregisterReceiver(alarmReceiver);
		// Cleared in every case, so the next registerAlarmReceiver call creates and registers a
		// new receiver.
		alarmReceiver = null;
	}

	/**
	 * Subclass hook: initWebView exposes the returned object to page scripts under the name
	 * android.
	 */
	protected webHistoInterface createJsInterface() {
		return new webTrendInterface(this);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		initWebView();
	}

	private void initWebView() {
		setContentView(R.layout.webview);
		webView = (SvgView) findViewById(R.id.webview);
		// The universal file access setting only exists from API 16 onward, so older devices skip
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// The web database is kept in the app-private database folder.
		webSettings.setDatabasePath(this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath());
		webSettings.setLoadWithOverviewMode(true);
		// The JavaScript interface and client are installed before loadTable, so the first page
		// load can already reach them.
		historyInterface = createJsInterface();
		webView.addJavascriptInterface(historyInterface, "android");

		webViewClient = new HistoWebViewClient(this);

		webView.setWebViewClient(webViewClient);

		updateTitles();
		// Recording the view and type loaded here lets onResume skip reloading when nothing has
		// changed.
		lastViewName = getDialogViewName();
		lastTableType = AppSettings.tableType;
		loadTable();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.alarms, menu);

		// no project loaded
		if (AppContext.dataModel == null)
			return true;
		
		// Without a model only the static items are inflated, and optionsMenu and menuStatAlarm
		// are left as they were.
		optionsMenu = menu;
		this.menuStatAlarm = menu.getItem(2);
		
		// Submenus are found by position in the menu resource: 3 holds views, 4 trends, 6 datalogs
		// and 8 projects. Reordering the resource breaks these indexes.
		SubMenu viewSubMenu = menu.getItem(3).getSubMenu();
		
		for (int i = 0; i < AppContext.dataModel.views.size(); i++) {
			String pname = AppSettings.stripLeadingDigits(AppContext.dataModel.views.get(i).name);
			int accessLevel = Login.getCurrentAccessLevel();
			// A view is listed only if its name lacks [PAR], it is visible, and its access level
			// is at most the user's. For example, a view needing level 2 is hidden from a level 1
			// user. The item id is the model index, and group 1 marks it as a view in
			// onOptionsItemSelected.
			if (pname.contains("[PAR]")){
				//do nothing
			}else if (!AppContext.dataModel.views.get(i).visible){
				//do nothing
			}else if(AppContext.dataModel.views.get(i).viewAccess.intValue() <= accessLevel ){
				viewSubMenu.add(1, i, i, pname);
		}
		}

		SubMenu trendSubMenu = menu.getItem(4).getSubMenu();
		for (int i = 0; i < AppContext.dataModel.trends.size(); i++) {
			// Group 2 marks trends, again using the model index as the item id.
			trendSubMenu.add(2, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.trends.get(i).name));
		}

		SubMenu datalogSubMenu = menu.getItem(6).getSubMenu();
		for (int i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
			// Group 3 marks datalog views, with the model index as the item id.
			datalogSubMenu.add(3, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.datalogViews.get(i).name));
		}

		// add list of projects
		SubMenu projectSubMenu = menu.getItem(8).getSubMenu();
		projectSubMenu.getItem(0).setIcon(R.drawable.navback);

		// Project items use group 4 with the list index as id; onOptionsItemSelected lists the
		// folders again and maps the id back, so it relies on the listing returning the same
		// order.
		CharSequence projects[] = MyApplication.settings.listProjectDirs();
		for (int i = 0; i < projects.length; i++) {
			CharSequence project = projects[i];

			MenuItem item = projectSubMenu.add(4, i, i, project);
			// The active project's item is disabled, so it cannot be chosen again.
			if (MyApplication.settings.getActiveProject().equals(project)) {
				item.setEnabled(false);
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.isAlarmsView())
			unregisterAlarmReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		String viewName;
		switch (item.getItemId()) {
		case R.id.menu_settings:
            context.getMyIntentFactory().openSettings();
			break;
		case R.id.menu_alarms:
		case R.id.menu_alarmstatus:
            context.getMyIntentFactory().showMain();
			// invalidateOptionsMenu makes the system rebuild the menu, so the item visibility
			// follows the new table type.
			this.invalidateOptionsMenu();
			updateTitles();
			break;
		case R.id.menu_login:
            context.getMyIntentFactory().openLogin();
			break;
		case R.id.menu_back:
			// Closing and reopening the menu returns from a submenu to the top-level options menu.
			this.closeOptionsMenu();
			this.openOptionsMenu();
			break;
		case R.id.menu_help:
            context.getMyIntentFactory().openHelp();
			break;
		case R.id.menu_dataUserActions:
            context.getMyIntentFactory().openUserActions();
			this.invalidateOptionsMenu();
			updateTitles();
			break;
		case R.id.load_from_designer:
            context.getMyIntentFactory().openLoadProject();
			break;
		case R.id.menu_alarmonline:
			// The mode switch only acts in alarms views; elsewhere only the menu and titles are
			// refreshed.
			if( isAlarmsView()){
				this.setHistoryMode(false);
				
			}
			this.invalidateOptionsMenu();
			this.updateTitles();
			break;
		case R.id.menu_alarmhistory:
			if( isAlarmsView()){
			this.setHistoryMode(true);
			}
			this.invalidateOptionsMenu();
			this.updateTitles();
			break;
		default:
			int itemId = item.getItemId();
			// Each id is bounds-checked against the current list size before it is used as an
			// index into the model.
			if (item.getGroupId() == 1
					&& (itemId < AppContext.dataModel.views.size())) {
				viewName = AppContext.dataModel.views.get(itemId).name;
				String viewType = AppContext.dataModel.views.get(itemId).type;
                context.getMyIntentFactory().openView(viewName, viewType);
			} else if (item.getGroupId() == 2
					&& (itemId < AppContext.dataModel.trends.size())) {
				viewName = AppContext.dataModel.trends.get(itemId).name;
				String viewDesc = AppContext.dataModel.trends.get(itemId).desc;
				// Trends load in place: the globals are set first, then the titles, menu and
				// last-loaded markers are updated from them before loadTable.
				AppSettings.tableItemName = viewName;
				AppSettings.tableItemDesc = viewDesc;
				AppSettings.tableType="trend";
				
				this.updateTitles();
				this.invalidateOptionsMenu();

				lastViewName = getDialogViewName();
				lastTableType = AppSettings.tableType;
				loadTable();
			} else if (item.getGroupId() == 3
					&& (itemId < AppContext.dataModel.datalogViews.size())) {
				viewName = AppContext.dataModel.datalogViews.get(itemId).name;
				String viewDesc = AppContext.dataModel.datalogViews.get(itemId).desc;
                context.getMyIntentFactory().openHistoryDatalogs(viewName, viewDesc);
				this.updateTitles();
				this.invalidateOptionsMenu();
			}
			// project name
			else if (item.getGroupId() == 4) {
				CharSequence projects[] = MyApplication.settings.listProjectDirs();
				if (itemId < projects.length) {
					CharSequence project = projects[itemId];
					// Choosing the project that is already active does nothing.
					if (!MyApplication.settings.getActiveProject().equals(project)) {
						switchProject(project);
					}
				}
			}
		}

		return true;
	}

	@Override
	public void onPause() {
		if (serviceBound) {
            // Leaving the screen sends false, the same value the online flag has in history mode,
            // before the receiver is removed.
            plc.setAlarmMode(false, updateInterval);
		}
		unregisterAlarmReceiver();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuState(menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.invalidateOptionsMenu();
		updateTitles();
		if (isAlarmsView()) {
			if (serviceBound) {
                // The mode is sent again on resume because onPause set it to false.
                plc.setAlarmMode(!isHistoryMode(), updateInterval);
			}
			registerAlarmReceiver();
		}
		// The table is reloaded only when the selected item or table type has changed since the
		// last load.
		if (AppSettings.tableItemName.equals(lastViewName) == false
				|| AppSettings.tableType.equals(lastTableType) == false) {
			lastViewName = getDialogViewName();
			lastTableType = AppSettings.tableType;
			loadTable();
		}
	}

	@Override
	public void onServiceConnected() {
		// The current mode is sent once the service binds, covering any setHistoryMode or onResume
		// call made before binding.
		if (serviceBound) {
            plc.setAlarmMode(!isHistoryMode(), updateInterval);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
