/*
 * Shows a slideshow in a ViewPager with the app's navigation menu on top. onCreate binds a
 * SlideAdapter to the pager in the helper layout. onCreateOptionsMenu fills three submenus from
 * the loaded data model, and onOptionsItemSelected turns a tap back into a Navigator call. Both
 * menu methods share one encoding: the group id names the list and the item id is the index into
 * it.
 */
package org.renvimex.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import org.renvimex.AppSettings;
import org.renvimex.R;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.loader.Navigator;

/**
 * View Pager Example
 */
public class ViewPagerExample extends FragmentActivity {

    private SlideAdapter adapter;
    private ViewPager pager;
    protected ViewPagerExample activity;
    private Navigator navigator = null;

    /**
     * The method retrieves a Navigator object
     * @return The corresponding Navigator object
     */
    public Navigator getNavigator() {
        // Built on first request and then reused, so menu actions go through one Navigator bound
        // to this activity.
        if (navigator == null) {
            navigator = new Navigator(this);
        }
        return navigator;
    }

    /**
     * This is the onCreate method for activities
     * @param savedInstanceState The input bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu handler calls through this field, so it has to be set here before any menu item
        // is chosen.
        activity = this;
        setContentView(R.layout.helper);
        adapter = new SlideAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    /**
     * The method creates menu for the current activity
     * @param menu The input menu object
     * @return The corresponding boolean output
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops a repeated call from appending another copy of the inflated menu
        // and the generated entries.
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        menu.getItem(0).setVisible(false);
        // Without a loaded project the lists stay empty.
        if (AppContext.dataModel == null) {
            return true;
        }
        // Views go into group 1 with item id and order both set to the list index, so the tap
        // handler can look a view up directly by its item id.
        Menu views = menu.getItem(1).getSubMenu();
        String dd = "";
        int i = 0;
        for (i = 0; i < AppContext.dataModel.views.size(); i++) {
            dd = AppSettings.stripLeadingDigits(AppContext.dataModel.views.get(i).name);
            int lvl = Login.getCurrentAccessLevel();
            // A view is listed only if three tests pass: its name, with leading digits stripped,
            // lacks "[PAR]"; it is enabled; and its viewAccess is at most the current level. At
            // level 2, a view needing level 3 is left out.
            if (!dd.contains("[PAR]")) {
                if (AppContext.dataModel.views.get(i).enabled) {
                    if (AppContext.dataModel.views.get(i).viewAccess <= lvl) {
                        views.add(1, i, i, dd);
                    }
                }
            }
        }
        Menu trends = menu.getItem(2).getSubMenu();
        for (i = 0; i < AppContext.dataModel.trends.size(); i++) {
            trends.add(2, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.trends.get(i).name));
        }
        // Datalogs use the submenu of the item at index 4 and group 3, and the item at index 3
        // gets no generated entries.
        Menu datalogs = menu.getItem(4).getSubMenu();
        for (i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
            datalogs.add(3, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.datalogViews.get(i).name));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_alarms:
            case R.id.menu_alarmstatus:
                activity.getNavigator().showMain();
                break;
            case R.id.menu_project:
            case R.id.load_from_designer:
                activity.getNavigator().openLoadProject();
                break;
            case R.id.menu_login:
                activity.getNavigator().openLogin();
                break;
            case R.id.menu_dataUserActions:
                activity.getNavigator().openUserActions();
                break;
            case R.id.menu_settings:
                activity.getNavigator().openSettings();
                break;
            case R.id.menu_back:
                // Closing and then reopening the options menu brings the user back to its top
                // level.
                activity.closeOptionsMenu();
                activity.openOptionsMenu();
                break;
            case R.id.menu_help:
                activity.getNavigator().openHelp();
                break;
            default:
                int id1 = item.getItemId();
                // The size check keeps the lookup inside the list if the list has shrunk since the
                // menu was built.
                if (item.getGroupId() == 1 && id1 < AppContext.dataModel.views.size()) {
                    String nm1 = AppContext.dataModel.views.get(id1).name;
                    String t1 = AppContext.dataModel.views.get(id1).type;
                    getNavigator().openView(nm1, t1);
                } else if (item.getGroupId() == 2 && id1 < AppContext.dataModel.trends.size()) {
                    String nm2 = AppContext.dataModel.trends.get(id1).name;
                    String d2 = AppContext.dataModel.trends.get(id1).desc;
                    activity.getNavigator().openTrend(nm2, d2);
                } else if (item.getGroupId() == 3 && id1 < AppContext.dataModel.datalogViews.size()) {
                    String nm3 = AppContext.dataModel.datalogViews.get(id1).name;
                    String d3 = AppContext.dataModel.datalogViews.get(id1).desc;
                    activity.getNavigator().openHistoryDatalogs(nm3, d3);
                }
        }
        return true;
    }
}
