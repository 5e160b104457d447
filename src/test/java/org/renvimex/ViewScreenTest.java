package org.renvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.loader.IdleTimer;
import org.renvimex.noobfuscate.LoadProjectActivity;
import org.renvimex.trend.TrendActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ViewScreenTest extends AppTestBase {

    /** Opens the view as the app does (main screen, Navigator.openView) and waits for its page. */
    static ActivityController<svgActivity> openView(String name) throws Exception {
        return openView(startMain(), name);
    }

    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();
        return main;
    }

    static ActivityController<svgActivity> openView(MainActivity main, String name) throws Exception {
        main.getMyIntentFactory().openView(name, "view");
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the view screen with the intent the app started; waits until loaded and bound. */
    static ActivityController<svgActivity> start(Intent intent) throws Exception {
        ActivityController<svgActivity> c = Robolectric.buildActivity(svgActivity.class, intent).setup();
        svgActivity a = c.get();
        for (int i = 0; i < 200 && !(a.viewLoaded && a.plcBound); i++) AppHost.run(50);
        assertTrue("view loaded, service bound", a.viewLoaded && a.plcBound);
        return c;
    }

    static String page(svgActivity a) {
        return shadowOf((WebView) a.webView).getLastLoadDataWithBaseURL().data;
    }

    private static String read(WebResourceResponse r) throws Exception {
        return new String(r.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String started(svgActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The view's page from the showview template, the service bound with the view's tags
     * requested, a value the page writes (l.fcgi) pushed back into the page, the page's files and
     * reads served; pausing stops the watchdog, clears the request and unbinds; resuming after
     * another view was chosen loads that one.
     */
    @Test
    public void viewPageBoundToServiceShowsWrittenTagValue() throws Exception {
        ActivityController<svgActivity> c = openView("3_Main");
        svgActivity a = c.get();
        File root = MyApplication.settings.getWebRoot();
        assertEquals("file:///" + root + "/view.html", shadowOf((WebView) a.webView).getLastLoadDataWithBaseURL().baseUrl);
        String page = page(a);
        assertFalse(page, page.contains("{#"));
        assertTrue(page, page.contains("var viewName = \"3_Main\";"));
        assertTrue(page, page.contains("var loggedUser = \"\";"));
        assertTrue(page, page.contains("var loggedUserLevel = -1;"));
        assertTrue(page, page.contains("var viewAccess = 0;"));
        assertTrue(page, page.contains("var writeAccess = 1;"));
        assertTrue(page, page.contains("var language = \"en\";"));
        assertTrue(page, page.contains(">Zoom</span>"));
        PLC plc = AppHost.service(PLC.class);
        assertArrayEquals(new int[] {1, 2, 3}, plc.currentRequest.tagIds);

        WebViewClient client = shadowOf((WebView) a.webView).getWebViewClient();
        String base = "file:///" + root + "/";
        String svg = new String(Files.readAllBytes(new File(root, "3_Main.svg").toPath()), StandardCharsets.UTF_8);
        assertEquals(svg, read(client.shouldInterceptRequest(a.webView, base + "3_Main.svg")));
        assertTrue(read(client.shouldInterceptRequest(a.webView, base + "l.fcgi?t=1&prj=DEMO&id=1&v=42")).contains("\"r\":1"));
        String script = "";
        for (int i = 0; i < 200 && !script.contains("jQuery.getData({\"1\":{\"a\":42"); i++) {
            AppHost.run(50);
            script = String.valueOf(shadowOf((WebView) a.webView).getLastEvaluatedJavascript());
        }
        assertTrue(script, script.contains("jQuery.getData({\"1\":{\"a\":42"));
        assertTrue(read(client.shouldInterceptRequest(a.webView, base + "r.fcgi?t=0&rq=1&prj=DEMO")).contains("\"1\":{\"a\":42"));

        client.onPageFinished(a.webView, base + "view.html");
        IdleTimer watchdog = a.pollingThread;
        assertTrue(watchdog.isRunning());
        c.pause();
        assertFalse(watchdog.isRunning());
        assertNull(plc.currentRequest);
        assertFalse(a.plcBound);

        a.getMyIntentFactory().openView("3_Tank", "view");
        c.resume();
        for (int i = 0; i < 200 && !(a.plcBound && page(a).contains("\"3_Tank\"")); i++) AppHost.run(50);
        assertTrue(page(a).contains("var viewName = \"3_Tank\";"));
        assertArrayEquals(new int[] {1, 5, 6}, plc.currentRequest.tagIds);
    }

    private static List<String> titles(Menu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    private static MenuItem item(Menu menu, String title) {
        return menu.getItem(titles(menu).indexOf(title));
    }

    /**
     * Menu: lock or unlock shown by the project's allowWrite and the write state the page
     * reports, lock runs the page's switch; the views submenu by access level (a chosen view loads
     * in place), the trends and datalog views submenus open their screens; key P loads a project.
     */
    @Test
    public void menuFollowsWriteStateAndAccessAndOpensScreens() throws Exception {
        svgActivity a = openView("3_Main").get();
        Menu menu = new PopupMenu(a, a.webView).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem lock = menu.findItem(R.id.menu_lock), unlock = menu.findItem(R.id.menu_unlock);
        assertTrue(lock.isVisible());
        assertFalse(unlock.isVisible());
        a.onOptionsItemSelected(lock);
        assertEquals("changeEnableWrite();", shadowOf((WebView) a.webView).getLastEvaluatedJavascript());
        a.jsBridge.onChangeEnableWrite(false);
        assertFalse(AppContext.writeEnabled);
        a.onPrepareOptionsMenu(menu);
        assertFalse(lock.isVisible());
        assertTrue(unlock.isVisible());
        AppContext.dataModel.projectConfig.allowWrite = false;
        a.onPrepareOptionsMenu(menu);
        assertFalse(lock.isVisible() || unlock.isVisible());
        a.onOptionsItemSelected(menu.findItem(R.id.menu_info));
        assertEquals("showHideInfo();", shadowOf((WebView) a.webView).getLastEvaluatedJavascript());

        List<String> views = titles(menu.findItem(R.id.menu_views).getSubMenu());
        assertTrue(views.contains("Main") && views.contains("Tank"));
        assertFalse(views.contains("Pump") || views.contains("Setpoints[PAR]"));
        Login.login("operator", "operator");
        a.onCreateOptionsMenu(menu);
        Menu viewMenu = menu.findItem(R.id.menu_views).getSubMenu();
        a.onOptionsItemSelected(item(viewMenu, "Pump"));
        assertTrue(page(a).contains("var viewName = \"3_Pump\";"));
        assertArrayEquals(new int[] {4, 7}, AppHost.service(PLC.class).currentRequest.tagIds);

        a.onOptionsItemSelected(item(menu.findItem(R.id.menu_trends).getSubMenu(), "Pump"));
        assertEquals(TrendActivity.class.getName(), started(a));
        assertEquals("trend", AppSettings.tableType);
        assertEquals("2_Pump", AppSettings.tableItemName);
        a.onOptionsItemSelected(item(menu.findItem(R.id.menu_dataDatalogs).getSubMenu(), "TankHistory"));
        assertEquals(TrendActivity.class.getName(), started(a));
        assertEquals("historyDatalogs", AppSettings.tableType);
        assertEquals("1_TankHistory", AppSettings.tableItemName);
        a.onKeyDown(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        assertEquals(LoadProjectActivity.class.getName(), started(a));
    }

    /**
     * Watchdog: the page's load starts the idle timer; its timeout restarts the screen in
     * offline mode, and the restarted screen loads the view again and leaves offline mode.
     */
    @Test
    public void watchdogTimeoutRestartsScreenOffline() throws Exception {
        ActivityController<svgActivity> c = openView("3_Main");
        svgActivity a = c.get();
        shadowOf((WebView) a.webView).getWebViewClient().onPageFinished(a.webView, "file:///view.html");
        a.pollingThread.fireTimeout();
        // the service went away: its binding is still released when the screen pauses
        a.plcConnection.onServiceDisconnected(null);
        c.pause();
        assertTrue(shadowOf(a.getApplication()).getUnboundServiceConnections().contains(a.plcConnection));
        assertTrue(AppSettings.offlineMode);
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertTrue(a.getIntent().filterEquals(restart));
        svgActivity b = start(restart).get();
        assertFalse(AppSettings.offlineMode);
        assertTrue(page(b).contains("var viewName = \"3_Main\";"));
    }

    /**
     * Placeholders follow the logged-in user, a bare view name gets the views' numeric prefix,
     * an unknown view has access -1 and keeps the service's request; the view properties list
     * every view; the write default follows the write state.
     */
    @Test
    public void placeholdersFollowUserViewNameAndWriteState() throws Exception {
        MainActivity main = startMain();
        Login.login("admin", "admin");
        AppContext.writeEnabled = false;
        svgActivity a = openView(main, "Pump").get();
        String page = page(a);
        assertTrue(page, page.contains("var viewName = \"3_Pump\";"));
        assertTrue(page, page.contains("var loggedUser = \"admin\";"));
        assertTrue(page, page.contains("var loggedUserLevel = 10;"));
        assertTrue(page, page.contains("var viewAccess = 1;"));
        assertTrue(page, page.contains("var writeAccess = 10;"));
        assertTrue(page, page.contains("var enableWrite = false;"));
        assertTrue(page, page.contains("var initParam = undefined;"));
        assertTrue(page, page.contains("\"3_Setpoints[PAR]\":{\"viewAccess\":10,\"writeAccess\":10,\"visible\":false"));
        assertArrayEquals(new int[] {4, 7}, AppHost.service(PLC.class).currentRequest.tagIds);

        a.jsBridge.openNewView("Nowhere");
        page = page(a);
        assertTrue(page, page.contains("var viewName = \"3_Nowhere\";"));
        assertTrue(page, page.contains("var viewAccess = -1;"));
        assertTrue(page, page.contains("var writeAccess = -1;"));
        assertArrayEquals(new int[] {4, 7}, AppHost.service(PLC.class).currentRequest.tagIds);

        // a view shown with a type, then one without a type nor a visible flag
        a.showView("3_Main", null, "popup");
        assertTrue(page(a).contains("var initParam = \"popup\";"));
        AppContext.findView("3_Tank").visible = null;
        a.showView("3_Tank", null, null);
        assertTrue(page(a).contains("var viewName = \"3_Tank\";"));
        assertTrue(page(a).contains("var initParam = undefined;"));
    }

    private static int background(svgActivity a) {
        return ((ColorDrawable) a.webView.getBackground()).getColor();
    }

    /** The page's background colour: "rgb(r, g, b)", names and #hex; anything invalid is ignored. */
    @Test
    public void backgroundColourParsing() throws Exception {
        svgActivity a = openView("3_Main").get();
        a.jsBridge.setBgColor("rgb(255, 0, 16)");
        assertEquals(0xFFFF0010, background(a));
        a.jsBridge.setBgColor("rgb(0,0,5)");
        assertEquals(0xFF000005, background(a));
        a.jsBridge.setBgColor("navy");
        assertEquals(0xFF000080, background(a));
        for (String bad : new String[] {"rgb(256, 0, 0)", "rgb(1, 2)", "(1, 2, 3)", "rgb(a, b, c)", "nocolour", ""}) {
            a.jsBridge.setBgColor(bad);
            assertEquals(bad, 0xFF000080, background(a));
        }
        a.jsBridge.setBgColor("#80ff0000");
        assertEquals(0x80FF0000, background(a));
    }

    /**
     * The page is scaled to the web view's width (minus 0.01) and, in landscape when the height
     * limits, widened to the view's aspect ratio; a size change reloads the page.
     */
    @Test
    public void pageScaleAndDimensionsFollowWebViewSize() throws Exception {
        svgActivity a = openView("3_Main").get(); // 3_Main.svg is 800 x 480
        // Robolectric's WebView ignores layout(), so its size is set as the layout would.
        a.webView.setBottom(480);
        a.webView.setRight(1600);
        String page = page(a);
        assertTrue(page, page.contains("initial-scale=1.99,"));
        assertTrue(page, page.contains("#view { width:1600.0px; height:480.0px; }"));
        a.webView.setBottom(1000);
        a.webView.setRight(1200);
        page = page(a);
        assertTrue(page, page.contains("initial-scale=1.49,"));
        assertTrue(page, page.contains("#view {  }"));
        a.webView.setBottom(800);
        a.webView.setRight(400);
        page = page(a);
        assertTrue(page, page.contains("initial-scale=0.49,"));
        assertTrue(page, page.contains("#view {  }"));
    }

    /**
     * The SVG size comes from the width and height on its first line (digits only); a missing
     * file or one outside the project folder gives the default 980 x 980.
     */
    @Test
    public void svgSizeFromFirstLine() throws Exception {
        svgActivity a = openView("3_Main").get();
        File root = MyApplication.settings.getSvgDir();
        Files.write(new File(root, "odd.svg").toPath(), "<svg width=\"12.5cm\" height=\"300px\">\n</svg>".getBytes());
        Files.write(new File(root.getParentFile(), "outside.svg").toPath(), "<svg width=\"100\" height=\"100\">".getBytes());
        assertArrayEquals(new int[] {800, 480}, a.dataProvider.getSvgSize("3_Main"));
        assertArrayEquals(new int[] {12, 300}, a.dataProvider.getSvgSize("odd"));
        assertArrayEquals(new int[] {980, 980}, a.dataProvider.getSvgSize("missing"));
        Files.write(new File(root, "decl.svg").toPath(), "<?xml version=\"1.0\"?>\n<svg width=\"5\">".getBytes());
        assertArrayEquals(new int[] {980, 980}, a.dataProvider.getSvgSize("decl"));
        assertArrayEquals(new int[] {980, 980}, a.dataProvider.getSvgSize("../outside"));
    }

    /** The page's sounds: one plays and stops; a missing one does not play, and leaving the view after it stops nothing twice. */
    @Test
    public void soundPlaysStopsAndMissingSoundIsHarmless() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // a call in a state a device refuses throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<svgActivity> c = openView("3_Main");
        svgActivity a = c.get();
        File sounds = new File(MyApplication.settings.getWebRoot(), "sounds");
        sounds.mkdirs();
        Files.write(new File(sounds, "beep.mp3").toPath(), new byte[] {1, 2, 3});
        assertTrue(a.jsBridge.playSound("beep", 1, 50));
        assertTrue(a.jsBridge.stopSound("beep"));
        assertFalse(a.jsBridge.playSound("missing", 1, 50));
        c.pause();
    }
}
