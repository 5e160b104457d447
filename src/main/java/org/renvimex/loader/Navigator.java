package org.renvimex.loader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import org.renvimex.AppSettings;
import org.renvimex.LoginLogoutActivity;
import org.renvimex.MainActivity;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.ViewItem;
import org.renvimex.datamodule.noobfuscate.datalogView;
import org.renvimex.datamodule.trends.trendAdv;
import org.renvimex.newProjectLoadedActivity;
import org.renvimex.noobfuscate.LoadProjectActivity;
import org.renvimex.settings.SettingsActivity;
import org.renvimex.svgActivity;
import org.renvimex.trend.TrendActivity;

/**
 * Displays other ui elements.
 */
public class Navigator {

    public Context context;

    /**
     * The method constructs a Navigator
     * @param context The context used to start activities
     */
    public Navigator(Context context) {
        this.context = context;
    }

    /**
     * The method opens the online alarms
     */
    public void showMain() {
        // Opens the online alarm list rather than a separate main page.
        openAlarms(true);
    }

    /**
     * The method opens a new project
     * @param projectName The project name
     */
    public void openProjectSelect(String projectName) {
        Intent intent = new Intent(context, newProjectLoadedActivity.class);
        intent.putExtra("projectname", projectName);
        context.startActivity(intent);
    }

    /**
     * The method opens a PDF document
     * @param fname The file name
     * @param nn Not used
     */
    public void openPdf(String fname, int nn) {
        File rootDir = MyApplication.settings.getRootDir();
        // The file is looked up as root/Documents/fname.pdf. For example, fname "guide" gives
        // root/Documents/guide.pdf.
        File documentsDir = new File(rootDir + "/Documents/");
        File file = new File(documentsDir + "/" + fname + ".pdf");

        // A missing file opens nothing and shows no message.
        if (file.exists()) {
            // A content URI of DocumentProvider: a file URI may not leave the app since Android 7.
            Uri uri = DocumentProvider.getUri(fname + ".pdf");
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(uri, "application/pdf");
            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(objIntent);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app handles application/pdf.
                Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The method opens the trend page
     * @param trendName The trend name
     * @param desc The trend description
     */
    public void openTrend(String trendName, String desc) {
        // Pushed before the activity starts, so findLast treats this trend as the newest entry and
        // skips it.
        NavHistory.push(PageKind.TREND, trendName);
        Intent intent = new Intent(context, TrendActivity.class);
        // The target is handed over through static AppSettings fields set before startActivity,
        // not through intent extras. Each open overwrites the values of the previous one.
        AppSettings.tableItemName = trendName;
        AppSettings.tableItemDesc = desc;
        AppSettings.tableType = "trend";
        // REORDER_TO_FRONT brings an already running TrendActivity to the front rather than
        // creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the alarms activity
     * @param online Indicates whether to show the online alarms or the alarm history
     */
    public void openAlarms(boolean online) {
        // Alarms, datalogs and user actions share TrendActivity, and tableType selects the mode.
        // Clearing the name fields keeps earlier trend values from lingering.
        Intent intent = new Intent(context, TrendActivity.class);
        AppSettings.tableItemName = "";
        AppSettings.tableItemDesc = "";

        if (online) {
            AppSettings.tableType = "onlineAlarms";
        } else {
            AppSettings.tableType = "historyAlarms";
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the history datalogs without a selected datalog
     */
    public void openDatalogsDefault() {
        // A null name skips the lookup and leaves the description empty.
        openDatalogByName(null);
    }

    /**
     * The method opens a trend by name
     * @param name The trend name
     */
    public void openTrendByName(String name) {
        int i = 0;
        String desc = "";
        // Linear search by exact name in which the first match wins. An unknown name still opens,
        // with an empty description.
        for (i = 0; i < AppContext.dataModel.trends.size(); i++) {
            trendAdv trd = AppContext.dataModel.trends.get(i);
            if (trd.name.equals(name)) {
                desc = trd.desc;
                break;
            }
        }
        openTrend(name, desc);
    }

    /**
     * The method opens the history datalogs
     * @param datalogName The history datalog name
     * @param desc The history datalog description
     */
    public void openHistoryDatalogs(String datalogName, String desc) {
        // Datalog pages are not recorded in NavHistory.
        Intent intent = new Intent(context, TrendActivity.class);
        AppSettings.tableItemName = datalogName;
        AppSettings.tableItemDesc = desc;
        AppSettings.tableType = "historyDatalogs";
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the settings activity
     */
    public void openSettings() {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the datalog by name
     * @param datalogName The datalog name, may be null
     */
    public void openDatalogByName(String datalogName) {
        int i = 0;
        String desc = "";
        if (datalogName != null) {
            for (i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
                datalogView dtlv = AppContext.dataModel.datalogViews.get(i);
                if (dtlv.name.equals(datalogName)) {
                    desc = dtlv.desc;
                    break;
                }
            }
        }
        openHistoryDatalogs(datalogName, desc);
    }

    /**
     * The method opens a view
     * @param viewName The view name
     * @param type The view type
     */
    public void openView(String viewName, String type) {
        // This uses the caller's type, whereas openViewByName looks the type up in the model.
        NavHistory.push(PageKind.VIEW, viewName);
        Intent intent = new Intent(context, svgActivity.class);
        AppSettings.viewName = viewName;
        AppSettings.viewSubtitle = type;
        AppSettings.viewMode = "view";
        AppSettings.viewInitParam = null;
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the login activity
     */
    public void openLogin() {
        Intent intent = new Intent(context, LoginLogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens a view by name
     * @param viewName The view name
     */
    public void openViewByName(String viewName) {
        // Pushed before the lookup, so a name absent from the model is still recorded.
        NavHistory.push(PageKind.VIEW, viewName);
        Intent intent = new Intent(context, svgActivity.class);
        String type = "";
        int i = 0;
        // The type stays empty when no view matches.
        for (i = 0; i < AppContext.dataModel.views.size(); i++) {
            ViewItem view = AppContext.dataModel.views.get(i);
            if (view.name.equals(viewName)) {
                type = view.type;
                break;
            }
        }
        AppSettings.viewName = viewName;
        AppSettings.viewSubtitle = type;
        AppSettings.viewMode = "view";
        AppSettings.viewInitParam = null;
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the help activity
     */
    public void openHelp() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the load project activity
     */
    public void openLoadProject() {
        Intent intent = new Intent(context, LoadProjectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method opens the user actions activity
     */
    public void openUserActions() {
        Intent intent = new Intent(context, TrendActivity.class);
        AppSettings.tableItemName = "";
        AppSettings.tableItemDesc = "";

        AppSettings.tableType = "historyUsrA";
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The method reopens the last accessed view
     */
    public void reopenView() {
        // Reopening pushes the view again. pushWithDetail drops it only if it equals the newest
        // entry.
        HistoryEntry hne = NavHistory.findLast(PageKind.VIEW);
        if (hne != null) {
            openViewByName(hne.name);
        }
    }

    /**
     * The method reopens the last accessed trend
     */
    public void reopenTrend() {
        HistoryEntry hne = NavHistory.findLast(PageKind.TREND);
        if (hne != null) {
            openTrendByName(hne.name);
        }
    }
}
