/*
 * Robolectric tests of TrendActivity's table screens, each opened from a main-menu item and
 * checked through the HTML and scripts loaded into its WebView. They cover the alarm, trend,
 * datalog and user-action pages, and the requests the WebView client answers. They also cover the
 * dialogs the page opens over the "android" JavaScript bridge and the watchdog that restarts the
 * screen. openFromMain creates the main activity once per test and keeps the last screen
 * controller in a field, which the watchdog test uses to pause the screen. waitFor drives the
 * app's services in steps of 100 until the PLC service's asynchronous results appear.
 */
package org.renvimex.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebResourceResponse;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.renvimex.AppHost;
import org.renvimex.AppSettings;
import org.renvimex.AppTestBase;
import org.renvimex.BaseActivity;
import org.renvimex.MainActivity;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.Datalog;
import org.renvimex.histomodule.HistoActivity;
import org.renvimex.histomodule.noobfuscate.webTrendInterface;
import org.renvimex.loader.IdleTimer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TableScreensTest extends AppTestBase {

    /**
     * Created lazily by the first openFromMain call and reused by later calls in the same test;
     * JUnit makes a new test instance per test method, so each test starts its own main screen.
     */
    private MainActivity main;
    /**
     * Controller of the screen opened last; the watchdog test pauses the screen through it.
     */
    private ActivityController<TrendActivity> screen;

    /**
     * A PopupMenu supplies an empty Menu that the activity fills through its own create and
     * prepare callbacks, so item visibility reflects onPrepareOptionsMenu; it is not refreshed
     * later unless prepare is called again.
     */
    private static Menu menuOf(BaseActivity a) {
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Starts the app (once), picks an item of the main menu (or of its submenu) and opens the table screen it starts. */
    private TrendActivity openFromMain(int menuId, int subItem) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHost.runServices();
        }
        Menu menu = menuOf(main);
        main.onOptionsItemSelected(subItem < 0 ? menu.findItem(menuId) : menu.findItem(menuId).getSubMenu().getItem(subItem));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrendActivity.class.getName(), next.getComponent().getClassName());
        // The lifecycle is split so that AppHost.runServices runs between start and postCreate,
        // and what it processes for the services is done before the screen resumes.
        screen = Robolectric.buildActivity(TrendActivity.class, next).create().start();
        AppHost.runServices();
        screen.postCreate(null).resume().visible();
        TrendActivity a = screen.get();
        // the WebView reports the table page as loaded
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "file:///android_res/raw/table.html");
        return a;
    }

    /**
     * The table page as last loaded by loadDataWithBaseURL, i.e. after the screen filled in its
     * placeholders.
     */
    private static String page(TrendActivity a) {
        return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The screen calls into the page with loadUrl("javascript: …"), so the last loaded URL is the
     * last script sent to the page.
     */
    private static String lastScript(TrendActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * The object the screen registered as the page's "android" JavaScript interface, used to call
     * its methods as the page would.
     */
    private static webTrendInterface bridge(TrendActivity a) {
        return (webTrendInterface) shadowOf(a.webView).getJavascriptInterface("android");
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so cls must be the
     * class that declares the private field; that is why HistoActivity.class is passed for a
     * TrendActivity.
     */
    private static Object field(Class<?> cls, Object o, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Checks the condition up to 100 times, running the app for 100 between checks, and then
     * asserts it once more so that a timeout fails with the given message.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            AppHost.run(100);
        }
        assertTrue(what, condition.call());
    }

    /**
     * Reads the response stream to its end in 4096-byte chunks, stopping when read returns -1, and
     * decodes the bytes as UTF-8.
     */
    private static String body(WebResourceResponse r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = r.getData()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Menu Alarms → online alarms pushed by the service into the page, acknowledge, history mode. */
    @Test
    public void alarmsScreenShowsPushedAlarmsAcknowledgesAndSwitchesMode() throws Exception {
        // -1 selects the Alarms item itself, since it has no submenu entry.
        final TrendActivity a = openFromMain(R.id.menu_alarms, -1);
        assertEquals(a.getString(R.string.ActiveAlarms), a.getTitle().toString());
        String html = page(a);
        assertTrue(html.contains("type: \"onlineAlarms\"") && html.contains("viewName: \"ALARMS\""));
        // processHtml fills the name placeholder of the page's mode only
        assertFalse(html.replace("\"{#AST#TRENDPATH}\"", "").contains("{#"));

        final PLC plc = AppHost.service(PLC.class);
        // The private flag is read by reflection and must be true while the page is in
        // online-alarm mode.
        assertTrue((Boolean) field(PLC.class, plc, "alarmsMode"));
        // The alarm list reaches the page asynchronously as a GetUpdateData call whose "d" array
        // must include the "Pump overload" alarm.
        waitFor("alarm list pushed into the page", () ->
                lastScript(a).startsWith("javascript: objelement.GetUpdateData.call(objelement,{\"d\":[")
                        && lastScript(a).contains("Pump overload"));

        // The page acknowledges alarm 1 through the bridge; the service must then report 3 active
        // alarms and 1 acknowledged.
        bridge(a).ackAlm(1);
        waitFor("alarm 1 acknowledged", () -> plc.activeCount == 3 && plc.ackCount == 1);

        // In online mode only the history item is visible; after switching mode the two items must
        // swap.
        Menu menu = menuOf(a);
        assertTrue(menu.findItem(R.id.menu_alarmhistory).isVisible());
        assertFalse(menu.findItem(R.id.menu_alarmonline).isVisible());
        a.onOptionsItemSelected(menu.findItem(R.id.menu_alarmhistory));
        // The menu from menuOf is not refreshed automatically, so prepare is called again before
        // visibility is checked.
        a.onPrepareOptionsMenu(menu);
        assertEquals(a.getString(R.string.HistoryAlarms), a.getTitle().toString());
        assertEquals(a.getString(R.string.HistoryAlarms), a.getActionBar().getSubtitle().toString());
        assertTrue(AppSettings.alarmHistoryMode);
        assertFalse((Boolean) field(PLC.class, plc, "alarmsMode"));
        assertFalse(menu.findItem(R.id.menu_alarmhistory).isVisible());
        assertTrue(menu.findItem(R.id.menu_alarmonline).isVisible());

        a.onOptionsItemSelected(menu.findItem(R.id.menu_alarmonline));
        assertEquals(a.getString(R.string.ActiveAlarms), a.getTitle().toString());
        assertFalse(AppSettings.alarmHistoryMode);
        assertTrue((Boolean) field(PLC.class, plc, "alarmsMode"));
    }

    /** Trend, datalog view and user actions screens: titles and the filled table page. */
    @Test
    public void trendDatalogAndUserActionScreens() throws Exception {
        // Submenu index 1 is expected to open 1_Tank, with the trend path as title and its
        // description as subtitle.
        TrendActivity trend = openFromMain(R.id.menu_trends, 1);
        assertEquals("1_Tank", trend.getTitle().toString());
        assertEquals("Tank level and temperature", trend.getActionBar().getSubtitle().toString());
        assertTrue(page(trend).contains("type: \"trend\"") && page(trend).contains("trendPath: \"1_Tank\""));

        TrendActivity datalogs = openFromMain(R.id.menu_dataDatalogs, 2);
        assertEquals("2_PumpHistory", datalogs.getTitle().toString());
        assertEquals("Pump speed and current history", datalogs.getActionBar().getSubtitle().toString());
        assertTrue(page(datalogs).contains("type: \"historyDatalogs\"") && page(datalogs).contains("viewName: \"2_PumpHistory\""));

        TrendActivity usr = openFromMain(R.id.menu_dataUserActions, -1);
        assertEquals(usr.getString(R.string.useractions), usr.getTitle().toString());
        assertEquals(usr.getString(R.string.useractions2), usr.getActionBar().getSubtitle().toString());
        assertTrue(page(usr).contains("type: \"historyUsrA\""));
        // processHtml fills the name placeholder of the page's mode only
        assertFalse(page(trend).replace("\"{#AST#DLGVIEWNAME}\"", "").contains("{#"));
        assertFalse(page(datalogs).replace("\"{#AST#TRENDPATH}\"", "").contains("{#"));
        assertFalse(page(usr).replace("\"{#AST#TRENDPATH}\"", "").contains("{#"));
    }

    /** The page's requests: r.fcgi and l.fcgi answered by the service, override files first, raw resources, else null. */
    @Test
    public void pageRequestsAreAnsweredByServiceOverridesAndRawResources() throws Exception {
        // Which datalog is opened does not matter here; the test only exercises the requests the
        // WebView client intercepts.
        final TrendActivity a = openFromMain(R.id.menu_dataDatalogs, 1);
        final String base = "file:///android_res/raw/";

        // The count request may return null until the service has data, so it is retried until the
        // body is exactly {"act":3,"ack":0}.
        waitFor("l.fcgi read answered by the stack", () -> {
            WebResourceResponse counts = a.webViewClient.shouldInterceptRequest(a.webView, base + "l.fcgi?t=12&prj=DEMO");
            return counts != null && body(counts).equals("{\"act\":3,\"ack\":0}");
        });
        // A request with id and v is a write; it is answered at once with JSON, while the new
        // value can only be read back once the service has processed it.
        WebResourceResponse write = a.webViewClient.shouldInterceptRequest(a.webView, base + "l.fcgi?t=1&prj=DEMO&id=4&v=42");
        assertEquals("application/json", write.getMimeType());
        assertTrue(body(write).startsWith("{\"r\":1,\"s\":1"));
        waitFor("queued write read back", () -> {
            // %3B is the URL-encoded ';', so rq asks for tags 4 and 7; 4 must hold the written 42
            // and 7 must hold 0.
            WebResourceResponse read = a.webViewClient.shouldInterceptRequest(a.webView, base + "r.fcgi?t=0&rq=4%3B7&prj=DEMO");
            return read != null && body(read).equals("{\"4\":{\"a\":42},\"7\":{\"a\":0}}");
        });

        // A file in the override folder takes precedence over the raw resource of the same name,
        // and the ?v=2 query is ignored in the lookup.
        File override = new File(MyApplication.settings.getOverrideDir(), "showtable.html");
        try (FileWriter w = new FileWriter(override)) {
            w.write("<p>override</p>");
        }
        WebResourceResponse r = a.webViewClient.shouldInterceptRequest(a.webView, base + "showtable.html?v=2");
        assertEquals("text/html", r.getMimeType());
        assertEquals("<p>override</p>", body(r));
        assertTrue(override.delete());
        r = a.webViewClient.shouldInterceptRequest(a.webView, base + "showtable.html?v=2");
        // Once the override is deleted, the raw resource is served as it is, with its placeholders
        // still unfilled.
        assertTrue(body(r).contains("{#AST#TABLE_TYPE}"));

        // Names that are neither a service request, an override nor a raw resource yield null;
        // moment.js must also yield null.
        assertNull(a.webViewClient.shouldInterceptRequest(a.webView, base + "nothing.js"));
        assertNull(a.webViewClient.shouldInterceptRequest(a.webView, base + "moment.js"));
    }

    /**
     * Builds a fresh row for position i from the list adapter and returns its checkbox; the test
     * relies on the row's check state and clicks reaching the adapter's data.
     */
    private static CheckBox tagRow(Dialog d, int i) {
        ListView tags = d.findViewById(R.id.tags_list);
        return tags.getAdapter().getView(i, null, tags).findViewById(R.id.checkBox1);
    }

    /**
     * Idles the main looper so that posted show() calls run, then requires the newest dialog to be
     * showing.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The table page's dialogs answer the page with a script. */
    @Test
    public void tablePageDialogsAnswerThePage() throws Exception {
        TrendActivity a = openFromMain(R.id.menu_trends, 1);
        webTrendInterface android = bridge(a);

        // datalog tags: the datalog of order 2 with its tag 7 preselected
        android.showDatalogConfigDialog("2", "[7]");
        Dialog d = shown();
        assertEquals("Pump speed", tagRow(d, 0).getText().toString());
        assertFalse(tagRow(d, 0).isChecked());
        assertTrue(tagRow(d, 1).isChecked());
        // Checking row 0 (tag 4) next to the preselected 7 makes the submitted list [4,7].
        tagRow(d, 0).performClick();
        d.findViewById(R.id.submit_button).performClick();
        assertTrue(lastScript(a).startsWith("javascript:"));
        assertTrue(lastScript(a), lastScript(a).contains("objelement.SetCurrentLoadingDlgTags.call(objelement, 2, [4,7]);"));
        // no datalog given: the first one, nothing preselected (the ids belong to another datalog's order)
        android.showDatalogConfigDialog("undefined", "[1]");
        d = shown();
        assertEquals("Tank level", tagRow(d, 0).getText().toString());
        assertFalse(tagRow(d, 0).isChecked());
        d.findViewById(R.id.submit_button).performClick();
        assertTrue(lastScript(a).contains("objelement.SetCurrentLoadingDlgTags.call(objelement, 1, []);"));
        // switched to a datalog without rows: the tags checked in the first one are not sent
        AppContext.dataModel.datalogs.add(new Datalog(true, 3, "Empty"));
        android.showDatalogConfigDialog("2", "[7]");
        d = shown();
        Spinner datalog = d.findViewById(R.id.datalog_spinner);
        // Position 2 is the third datalog, the "Empty" one just added with order 3.
        datalog.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.submit_button).performClick();
        assertTrue(lastScript(a), lastScript(a).contains("objelement.SetCurrentLoadingDlgTags.call(objelement, 3, []);"));

        // severity: the slider starts at the page's current severity
        android.showSeverityDialog(5, 2);
        d = shown();
        // The label must read "Severity: 2", the second argument, not the 5 given first.
        assertEquals("Severity: 2", ((TextView) d.findViewById(R.id.set_current_value)).getText().toString());
        d.findViewById(R.id.submit_button).performClick();
        assertTrue(lastScript(a).contains("objelement.SubmitSeverityFilter.call(objelement, 2);"));

        // interval: 1 d 1 h 1 min 1 s 1 ms split into the sliders, summed back without the ms
        android.showIntervalDialog("Interval", 90061001L);
        d = shown();
        TextView current = d.findViewById(R.id.set_current_value);
        assertEquals("Interval: 1d 01:01:01", current.getText().toString());
        ((SeekBar) d.findViewById(R.id.dialog_slider_hours)).setProgress(2);
        assertEquals("Interval: 1d 02:01:01", current.getText().toString());
        d.findViewById(R.id.submit_button).performClick();
        assertTrue(lastScript(a).contains("VisuDialogs.onSubmit({interval:93661000,days:1,hours:2,minutes:1,seconds:1,ms:1,});"));

        // trend axes: a minimum not below the maximum is refused with a toast
        android.showTrendConfigDialog("{\"autoscale\":false,\"min\":10,\"max\":5}");
        d = shown();
        d.findViewById(R.id.submit_button).performClick();
        // The toast appears while the dialog stays open, so the values can be corrected in place.
        assertEquals(a.getString(R.string.dlg_autoscale_minmaxerr), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dlg_max)).setText("50");
        d.findViewById(R.id.submit_button).performClick();
        assertFalse(d.isShowing());
        assertTrue(lastScript(a).contains("objelement.SubmitChangeAxesLimits.call(objelement, false, 10.0, 50.0);"));

        // text filter: type from textfilter_types, text as given
        android.showTextFilterDialog("area", "pump", "Filter");
        d = shown();
        Spinner type = d.findViewById(R.id.dlg_selected_type);
        // textfilter_types has three entries; "area" is at position 1, and position 2 must be sent
        // as "device".
        assertEquals(3, type.getCount());
        assertEquals(1, type.getSelectedItemPosition());
        assertEquals("pump", ((EditText) d.findViewById(R.id.dlg_inputted_text)).getText().toString());
        type.setSelection(2);
        ((EditText) d.findViewById(R.id.dlg_inputted_text)).setText("P1");
        d.findViewById(R.id.SubmitDialog).performClick();
        assertTrue(lastScript(a).contains("objelement.SubmitTextFilter.call(objelement, \"device\", \"P1\");"));
    }

    /** The watchdog restarts the screen when the page stops sending keep-alives; a paused screen stops it. */
    @Test
    public void watchdogRestartsTheScreen() throws Exception {
        TrendActivity a = openFromMain(R.id.menu_alarms, -1);
        // The watchdog thread is a private field declared in HistoActivity; it must be alive while
        // the screen runs.
        final IdleTimer timer = (IdleTimer) field(HistoActivity.class, a, "pollingThread");
        assertTrue(timer.isAlive());
        // The timeout fires on a separate thread that is joined, and the looper is then idled so
        // the restart posted to the main thread runs before the checks.
        Thread timeout = new Thread(timer::fireTimeout);
        timeout.start();
        timeout.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(TrendActivity.class.getName(), restart.getComponent().getClassName());

        // the service went away: its binding is still released when the screen pauses
        ServiceConnection connection = (ServiceConnection) field(HistoActivity.class, a, "serviceConnection");
        // A null component name is passed only to simulate the service going away.
        connection.onServiceDisconnected(null);
        screen.pause();
        assertFalse(timer.isRunning());
        assertTrue(shadowOf(a.getApplication()).getUnboundServiceConnections().contains(connection));
    }
}
