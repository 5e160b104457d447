package org.renvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.Login;
import org.renvimex.trend.TrendActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PageBridgeTest extends AppTestBase {

    private static String lastScript(svgActivity a) {
        return shadowOf((WebView) a.webView).getLastLoadedUrl();
    }

    /** Calls the bridge from another thread, as the page does, while the UI thread keeps running. */
    private static void fromPage(Runnable call) throws Exception {
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        for (int i = 0; i < 200 && t.isAlive(); i++) AppHost.run(50);
        assertFalse("bridge call returned", t.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the page got a script containing text. */
    private static String awaitScript(svgActivity a, String text) throws Exception {
        for (int i = 0; i < 200 && !String.valueOf(lastScript(a)).contains(text); i++) AppHost.run(50);
        assertTrue(lastScript(a), String.valueOf(lastScript(a)).contains(text));
        return lastScript(a);
    }

    private static Intent started(svgActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The page logs in (refused, then through the login dialog) and out, opens views in place,
     * trends and previous pages, a project document, another app, shows a toast and reloads.
     */
    @Test
    public void bridgeLogsInAndOpensScreensDocumentsAndApps() throws Exception {
        svgActivity a = ViewScreenTest.openView("3_Main").get();
        JsListener page = a.jsBridge;
        page.sendLogin("admin", "wrong");
        assertTrue(lastScript(a).contains("jQuery.getPassword({\"active\":true,\"label\":\"\",\"code\":-1,\"enabled\":false});"));
        page.showTypePassword();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(login).getView();
        ((EditText) fields.getChildAt(0)).setText("admin");
        ((EditText) fields.getChildAt(1)).setText("admin");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lastScript(a).contains("jQuery.getPassword({\"active\":true,\"label\":\"admin\",\"code\":10,\"enabled\":true});"));
        assertFalse(login.isShowing());
        page.sendLogout();
        assertFalse(Login.isLoggedIn());
        assertTrue(lastScript(a).contains("jQuery.getLogout({\"is_ok\":true,\"accesslvl\":-1,\"login\":\"\"});"));

        page.openNewView("3_Tank");
        assertTrue(ViewScreenTest.page(a).contains("var viewName = \"3_Tank\";"));
        assertArrayEquals(new int[] {1, 5, 6}, AppHost.service(PLC.class).currentRequest.tagIds);
        page.openNewViewPar("3_Setpoints[PAR]", "Pump");
        assertTrue(ViewScreenTest.page(a).contains("var viewName = \"3_Setpoints[PAR]\";"));
        assertTrue(ViewScreenTest.page(a).contains("var initParam = \"Pump\";"));
        page.openNewTrend("1_Tank");
        assertEquals(TrendActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("1_Tank", AppSettings.tableItemName);
        assertEquals("Tank level and temperature", AppSettings.tableItemDesc);
        page.openPreviousView();
        assertEquals(svgActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("3_Main", AppSettings.viewName);
        AppSettings.tableItemName = null;
        page.openPreviousTrend();
        assertEquals(TrendActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("1_Tank", AppSettings.tableItemName);

        page.showDocument("manual", 0);
        assertNull("no such document", started(a));
        File pdf = new File(MyApplication.settings.getRootDir(), "Documents/manual.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        page.showDocument("manual", 0);
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // lent to the viewer as a content URI with a read grant, not as a file URI
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = a.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes()));
        }

        page.openExternalApp("app;1;org.renv;;mode;auto");
        Intent app = started(a);
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("auto", app.getStringExtra("mode"));
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        page.out("Pump started");
        assertEquals("Pump started", ShadowToast.getTextOfLatestToast());
        page.reloadPage();
        assertTrue(a.isFinishing());
        assertTrue(a.getIntent().filterEquals(started(a)));
    }

    /**
     * Data: the page's tag list becomes the service's request; lazy loads are answered
     * through the service (r.fcgi and l.fcgi); init.conf, trend config and online trend data
     * reach the page.
     */
    @Test
    public void bridgeDataRequestsAnsweredThroughService() throws Exception {
        svgActivity a = ViewScreenTest.openView("3_Main").get();
        JsListener page = a.jsBridge;
        PLC plc = AppHost.service(PLC.class);
        page.onGetData("4;7", "view", 700);
        assertArrayEquals(new int[] {4, 7}, plc.currentRequest.tagIds);

        plc.requestCommand("t=1&prj=DEMO&id=2&v=21");
        for (int i = 0; i < 100 && !plc.request("t=0&rq=2&prj=DEMO").contains("21"); i++) {
            Thread.sleep(50); // the write is queued: wait until the stack holds it
        }
        fromPage(() -> page.LazyLoadFromStack("r.fcgi", "t=0&rq=2&prj=DEMO", "lazyLoad1", 0));
        String answer = awaitScript(a, "window[\"lazyLoad1\"].success(JSON.parse(\"");
        assertTrue(answer, answer.contains("\\u0022a\\u0022\\u003a21"));
        fromPage(() -> page.LazyLoadFromStack("l.fcgi", "t=12&prj=DEMO", "lazyLoad2", 0));
        assertTrue(awaitScript(a, "window[\"lazyLoad2\"].success(").contains("act"));

        fromPage(page::loadInitconf);
        assertTrue(lastScript(a).contains("jQuery.getInitconf({\"project\": \"DEMO\""));
        fromPage(() -> page.loadTrendConfig("1_Tank"));
        assertTrue(lastScript(a).contains("jQuery.getTrendConfig({"));
        assertTrue(lastScript(a).contains("\"Name\":\"1_Tank\""));
        fromPage(() -> page.loadTrenddata("{\"type\":\"online\",\"range\":\"10min\"}"));
        String data = lastScript(a);
        assertTrue(data, data.contains("jQuery.getTrendData({") && data.contains("\"enabled\":true"));
        assertTrue(data, data.contains("\"value\":\"21.0\""));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Dialogs: each shows its title or text, sends the user's answer to the page as
     * VisuDialogs.onSubmit, refuses a value outside its limits (staying open), and Cancel
     * answers onCancel; the loading dialog shows until the page hides it.
     */
    @Test
    public void dialogsSendAnswersWithinLimits() throws Exception {
        svgActivity a = ViewScreenTest.openView("3_Main").get();
        JsListener page = a.jsBridge;
        page.showPasswordDialog("PIN", 1, 100, 1);
        AlertDialog d = dialog();
        assertEquals("PIN", shadowOf(d).getTitle().toString());
        EditText edit = (EditText) shadowOf(d).getView();
        edit.setText("500");
        ok(d);
        assertTrue(d.isShowing());
        assertEquals("1.0 - 100.0", edit.getError().toString());
        edit.setText("42");
        ok(d);
        assertFalse(d.isShowing());
        assertTrue(lastScript(a).contains("VisuDialogs.onSubmit(42.0);"));

        page.showTextDialog("Level", 0, 10, 1);
        assertEquals("0.0 - 10.0", shadowOf(dialog()).getMessage().toString());
        page.showTextStringDialog("Name", 2, 5, "ab");
        d = dialog();
        edit = (EditText) shadowOf(d).getView();
        assertEquals("ab", edit.getText().toString());
        edit.setText("abcdefg");
        ok(d);
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(lastScript(a).contains("VisuDialogs.onCancel();"));

        page.showMultipleDialog("Mode", "2;1;Auto;2;Manual");
        d = dialog();
        assertEquals("Mode", shadowOf(d).getTitle().toString());
        ListView list = (ListView) shadowOf(d).getView();
        assertEquals("Manual", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertFalse(d.isShowing());
        assertTrue(lastScript(a).contains("VisuDialogs.onSubmit(\"2\");"));

        page.showPromptDialog("Start pump?");
        d = dialog();
        assertEquals("Start pump?", shadowOf(d).getMessage().toString());
        ok(d);
        assertTrue(lastScript(a).contains("VisuDialogs.onSubmit(true);"));

        page.showSliderDialog("Speed", 0, 100, 10);
        d = dialog();
        LinearLayout slider = (LinearLayout) shadowOf(d).getView();
        ((SeekBar) slider.getChildAt(1)).setProgress(5);
        assertEquals("50.0", ((TextView) slider.getChildAt(0)).getText().toString());
        ok(d);
        assertTrue(lastScript(a).contains("VisuDialogs.onSubmit(50.0);"));

        page.showDateDialog("From", "2024-05-06 07:08:09");
        d = dialog();
        assertEquals("From", shadowOf(d).getTitle().toString());
        ok(d);
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-06 07:08").getTime();
        assertTrue(lastScript(a), lastScript(a).contains("VisuDialogs.onSubmit(new Date(" + expected + "));"));

        page.showIsLoading();
        AlertDialog loading = dialog();
        assertTrue(loading.isShowing());
        page.hideIsLoading();
        assertFalse(loading.isShowing());
    }

    /**
     * Answers to lazy loads quote the key and body as script strings: everything but ASCII
     * letters, digits, "_-. " becomes \\uXXXX (quotes, backslashes, newlines, non-ASCII).
     */
    @Test
    public void lazyLoadAnswersAreQuotedForScript() throws Exception {
        svgActivity a = ViewScreenTest.openView("3_Main").get();
        JsCallbackBridge answer = new JsCallbackBridge(a.jsBridge);
        answer.ok("k\"1", "\"\\\né€ a_-.");
        assertEquals("javascript:(function() { window[\"k\\u00221\"].success(JSON.parse(\"\\u0022\\u005c\\u000a\\u00e9\\u20ac a_-.\"));"
                + "delete window[\"k\\u00221\"]; window[\"k\\u00221\"] = undefined; })()", lastScript(a));
        answer.err("k'2");
        assertEquals("javascript:(function() { window[\"k\\u00272\"].error();window[\"k\\u00272\"] = undefined; })()", lastScript(a));
    }

    /**
     * Trend data: "histo" pushes generated samples for the configured trend, "online" nothing
     * before a trend config; a request without a range or of another type pushes nothing.
     */
    @Test
    public void trendDataByTypeAndRange() throws Exception {
        svgActivity a = ViewScreenTest.openView("3_Main").get();
        JsListener page = a.jsBridge;
        a.webView.loadUrl("about:blank");
        fromPage(() -> page.loadTrenddata("{\"type\":\"online\",\"range\":\"10min\"}"));
        assertEquals("about:blank", lastScript(a));
        page.loadTrendConfig("2_Pump");
        a.webView.loadUrl("about:blank");
        fromPage(() -> page.loadTrenddata("{\"type\":\"histo\"}"));
        fromPage(() -> page.loadTrenddata("{\"type\":\"other\",\"range\":\"5h\"}"));
        assertEquals("about:blank", lastScript(a));
        fromPage(() -> page.loadTrenddata("{\"type\":\"histo\",\"range\":\"24h\"}"));
        String data = lastScript(a);
        assertTrue(data, data.contains("jQuery.getTrendData({") && data.contains("\"enabled\":false"));
        assertTrue(data, data.contains("\"unit\":\"Pump current\""));
        assertTrue(data, data.contains("\"index\":160"));
    }
}
