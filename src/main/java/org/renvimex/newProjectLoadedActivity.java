/*
 * Shows the project-loaded screen and builds the options menu from the loaded data model. On
 * creation it reads the project name from the intent, binds the info text and progress bar, and
 * posts ProjectLoadRunnable with a delay. showLoadedStatus runs ProjectLoadDoneRunnable on the UI
 * thread, and refreshOptionsMenu forces a menu rebuild. Items for views, trends and datalog views
 * use group ids 1 to 3 and carry their list index as item id, which onOptionsItemSelected uses to
 * open the matching screen; group 4 ids index the project directory list for a project switch.
 */
package org.renvimex;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;

public class newProjectLoadedActivity extends BaseActivity {

    String projName;
    TextView projInfoText;
    ProgressBar progressBar;
    /**
     * Handler.postDelayed takes milliseconds, so 1000 delays the first run by one second.
     */
    private final int RUNNABLE_DELAY = 1000; // runnable call interval
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, and
     * the posted runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new ProjectLoadRunnable(this);

    /**
     * Invalidating makes the system call onCreateOptionsMenu again, so the three dynamic submenus
     * are rebuilt from the current data model.
     */
    final void refreshOptionsMenu() {
        this.invalidateOptionsMenu();
    }

    final void showLoadedStatus()
    {
        // runOnUiThread lets callers on any thread update the status views; when called on the UI
        // thread it runs at once.
        runOnUiThread(new ProjectLoadDoneRunnable(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newprojectloaded);

        // This is null if the starting intent has no projectname extra.
        projName = getIntent().getStringExtra("projectname");

        projInfoText = (TextView)findViewById(R.id.projectLoadedTextInfo);
        progressBar = (ProgressBar)findViewById(R.id.ctrlProjectLoadActivityIndicator);

        // The load step is posted only after the layout is set and both views are bound.
        handler.postDelayed(runnable, RUNNABLE_DELAY);
    }

    // activity menu creation (overrides parent method)
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Assign menu items from res/menu/main.xml
        menu.clear();
        // Clearing first keeps repeated rebuilds after invalidateOptionsMenu from duplicating the
        // inflated and dynamic items.
        getMenuInflater().inflate(R.menu.main, menu);

        this.mymenu = menu;
        // The code takes position 0 as the alarm status item and positions 1, 2 and 4 as the
        // views, trends and datalog submenus.
        menuStatAlarm = menu.getItem(0); // find alarmstatus
        // Without a loaded project (during a project switch) the lists stay empty.
        if (AppContext.dataModel==null) {
            return true;
        }

        // 1) views menu
        Menu subMenu = menu.getItem(1).getSubMenu();
        for (int i=0; i<AppContext.dataModel.views.size(); ++i)
        {
            String cleantitle = AppSettings.stripLeadingDigits(AppContext.dataModel.views.get(i).name);
            // A view is listed only when its viewAccess is at or below this level, so level 2
            // shows views with access 0, 1 or 2.
            int current_AC_LEVEL = Login.getCurrentAccessLevel();

            // skip parameters
            if (cleantitle.contains("[PAR]"))
              continue;

            // only add views with visible flag and matching AC_LEVEL
            if (AppContext.dataModel.views.get(i).visible==false)
                continue;

            // check AC_LEVEL
            if (AppContext.dataModel.views.get(i).viewAccess <= current_AC_LEVEL) {
                // The item id and order are the index into views, not the menu position.
                // Skipped views leave gaps, and onOptionsItemSelected reads the id back as
                // that index.
                subMenu.add(1, i, i, cleantitle);
            }
        }

        // 2) trends menu
        subMenu = menu.getItem(2).getSubMenu();
        // Trends and datalog views are added without visibility or access checks, and each one's
        // id and order are its list index.
        for (int i=0; i<AppContext.dataModel.trends.size(); ++i)
            subMenu.add(2, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.trends.get(i).name));

        // 3) datalog views menu
        subMenu = menu.getItem(4).getSubMenu();
        for (int i=0; i<AppContext.dataModel.datalogViews.size(); ++i)
            subMenu.add(3, i, i, AppSettings.stripLeadingDigits(AppContext.dataModel.datalogViews.get(i).name));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_dataUserActions: // user actions view
                context.getMyIntentFactory().openUserActions();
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

            case R.id.menu_alarmstatus:
            case R.id.menu_alarms:
                context.getMyIntentFactory().showMain();
                break;

            case R.id.menu_back: // reopen the options menu
                closeOptionsMenu();
                openOptionsMenu();
                break;

            case R.id.load_from_designer:
                context.getMyIntentFactory().openLoadProject();
                break;


            default: // everything else is selected from the dynamic menus

                // Each branch compares the id with the current list size before indexing, so an id
                // past the end of a shorter list does nothing.
                int itemId = item.getItemId();

                if (item.getGroupId()==1  && itemId < AppContext.dataModel.views.size())
                {
                   String viewName = AppContext.dataModel.views.get(itemId).name;
                   String viewType = AppContext.dataModel.views.get(itemId).type;
                   context.getMyIntentFactory().openView(viewName, viewType);
                }
                else if (item.getGroupId()==2  && itemId < AppContext.dataModel.trends.size())
                {
                    String v_name = AppContext.dataModel.trends.get(itemId).name;
                    String v_descr = AppContext.dataModel.trends.get(itemId).desc;
                    context.getMyIntentFactory().openTrend(v_name, v_descr);
                }
                else if (item.getGroupId()==3  && itemId < AppContext.dataModel.datalogViews.size())
                {
                    String x_name = AppContext.dataModel.datalogViews.get(itemId).name;
                    String x_descr = AppContext.dataModel.datalogViews.get(itemId).desc;
                    context.getMyIntentFactory().openHistoryDatalogs(x_name, x_descr);
                }
                else if (item.getGroupId()==4)
                {
                    // The project list is read again on each selection, and the item id is used as
                    // an index into it.
                    CharSequence[] prjNames = MyApplication.settings.listProjectDirs();
                    if (itemId < prjNames.length)
                        switchProject(prjNames[itemId]);
                }

                break;
        }
        // This returns true for every item, including unmatched ones, so each selection counts as
        // handled.
        return true;
      }
}
