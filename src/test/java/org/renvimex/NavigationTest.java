/*
 * Robolectric tests of how the screens reach one another. They cover the options menu and its
 * submenus, the views menu filtered by login level, the "view" start extra, the navigation history
 * kept in NavHistory, and switching projects through the projects submenu. The small helpers read
 * menus by title. started removes one recorded intent each time it is called, so a test checks the
 * intent from each action before the next action. The history tests reach the private static
 * entries list and findAndTrim by reflection and clear the list first, so only the pages opened in
 * the test are counted.
 */
package org.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.Test;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.helper.ViewPagerExample;
import org.renvimex.helper.ViewPagerManual;
import org.renvimex.datamodule.ViewItem;
import org.renvimex.loader.NavHistory;
import org.renvimex.loader.HistoryEntry;
import org.renvimex.loader.Navigator;
import org.renvimex.noobfuscate.LoadProjectActivity;
import org.renvimex.settings.SettingsActivity;
import org.renvimex.trend.TrendActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends AppTestBase {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Throws NullPointerException when mymenu has no item with that id.
     */
    private static Menu sub(BaseActivity a, int id) {
        return a.mymenu.findItem(id).getSubMenu();
    }

    private static List<String> titles(Menu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    private static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    /**
     * A set, so the order of items and any repeats do not affect the comparison.
     */
    private static Set<String> viewsMenu(BaseActivity a) {
        return new HashSet<>(titles(sub(a, R.id.menu_views)));
    }

    /**
     * Returns the first item with that exact title; the failure message lists every title so a
     * mismatch is easy to read.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        }
        throw new AssertionError("no menu item " + title + " in " + titles(menu));
    }

    /** The class of the activity a started last (asserting one was started). */
    private static String started(Activity a) {
        // The intent is removed from the shadow's list, so the same start is not seen twice.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        return next.getComponent().getClassName();
    }

    private static void login(LoginLogoutActivity l, String user, String password) {
        ((EditText) l.findViewById(R.id.login_username)).setText(user);
        ((EditText) l.findViewById(R.id.login_password)).setText(password);
        l.findViewById(R.id.login_button).performClick();
        // Idling runs what the click posted, such as the refusal dialog or the switch of tables,
        // before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(List<HistoryEntry> history) {
        List<String> out = new ArrayList<>();
        for (HistoryEntry e : history) out.add(e.name);
        return out;
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The login screen (from the main menu) refuses a wrong password, logs in with the level
     * shown, logs out to empty fields; the views menu lists what the level allows.
     */
    @Test
    public void loginLogoutAndViewsMenuByAccessLevel() {
        MainActivity main = start();
        // Logged out, Pump is absent; operator at level 1 and admin at level 10 both add it, and
        // logging out removes it again.
        assertEquals(set("Back", "Main", "Tank"), viewsMenu(main));
        main.onOptionsItemSelected(main.mymenu.findItem(R.id.menu_login));
        assertEquals(LoginLogoutActivity.class.getName(), started(main));
        LoginLogoutActivity l = Robolectric.buildActivity(LoginLogoutActivity.class).setup().get();

        // A known user with another user's password must be refused, and the login table stays up.
        login(l, "operator", "admin");
        assertEquals(l.getString(R.string.bad_username_or_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(l, R.id.login_table));
        assertFalse(shown(l, R.id.logout_table));

        login(l, "operator", "operator");
        assertTrue(shown(l, R.id.logout_table));
        assertFalse(shown(l, R.id.login_table));
        assertEquals("1", ((TextView) l.findViewById(R.id.login_curlevel)).getText().toString());
        assertEquals(set("Back", "Main", "Tank", "Pump"), viewsMenu(l));

        l.findViewById(R.id.logout_button).performClick();
        assertTrue(shown(l, R.id.login_table));
        assertEquals("", ((EditText) l.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) l.findViewById(R.id.login_password)).getText().toString());
        assertEquals(set("Back", "Main", "Tank"), viewsMenu(l));

        login(l, "admin", "admin");
        assertEquals("10", ((TextView) l.findViewById(R.id.login_curlevel)).getText().toString());
        assertEquals(set("Back", "Main", "Tank", "Pump"), viewsMenu(l));
    }

    /**
     * MainActivity's start extra "view" opens the view whose name after the order prefix matches;
     * name stripping, refused logins and the navigation history rules.
     */
    @Test
    public void startViewExtraNamesLoginAndHistoryRules() throws Exception {
        // the project unpacked, then a view named without "_" before the one asked for
        start();
        // Adds a view file whose name has no "_" to the unpacked project, and clearing the model
        // makes the next MainActivity load the project again and see it.
        Files.write(new File(MyApplication.settings.getRootDir(), "DEMO/0Lobby.svg").toPath(), "<svg/>".getBytes());
        AppContext.dataModel = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("view", "Pump");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(svgActivity.class.getName(), started(a));
        // viewName keeps the order prefix, so it is compared after stripping.
        assertEquals("Pump", AppSettings.stripLeadingDigits(AppSettings.viewName));

        // Leading digits and the "_" after them are removed; a name with no prefix stays as it is,
        // all digits stay, and "3_" becomes empty.
        assertEquals("Pump", AppSettings.stripLeadingDigits("3_Pump"));
        assertEquals("Pump", AppSettings.stripLeadingDigits("Pump"));
        assertEquals("12", AppSettings.stripLeadingDigits("12"));
        assertEquals("", AppSettings.stripLeadingDigits("3_"));

        assertFalse(Login.login("nobody", "admin"));
        assertFalse(Login.login("admin", "operator"));
        assertFalse(Login.isLoggedIn());
        // Without a login the access level is -1.
        assertEquals(-1, Login.getAccessLevel());

        Navigator nav = a.getMyIntentFactory();
        Field field = NavHistory.class.getDeclaredField("entries");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<HistoryEntry> history = (List<HistoryEntry>) field.get(null);
        // Cleared, so the views opened earlier in this test do not count.
        history.clear();
        nav.reopenView();
        // peek leaves the list untouched, so a null here means the empty history started nothing.
        assertNull("an empty history reopens nothing", shadowOf(a).peekNextStartedActivity());
        // A trend entry sits between the view entries, and opening 3_Tank twice in a row must
        // record it only once.
        nav.openView("3_Main", "view");
        nav.openTrend("1_Tank", "");
        nav.openView("3_Tank", "view");
        nav.openView("3_Tank", "view");
        assertEquals("a repeated page is kept once", Arrays.asList("3_Main", "1_Tank", "3_Tank"), names(history));
        // With [3_Main, 1_Tank, 3_Tank], skipping the newest and landing on 3_Main also passes
        // over the trend entry 1_Tank.
        nav.reopenView();
        assertEquals("the newest entry is skipped", "3_Main", AppSettings.viewName);
        nav.openView("3_Pump", "view");
        // The enum type is loaded by name, and the raw Class cast lets Enum.valueOf accept it for
        // the reflective call.
        Class<?> kind = Class.forName("org.renvimex.loader.PageKind");
        Method trim = NavHistory.class.getMethod("findAndTrim", kind, boolean.class);
        @SuppressWarnings({"unchecked", "rawtypes"})
        HistoryEntry found = (HistoryEntry) trim.invoke(null, Enum.valueOf((Class) kind, "VIEW"), true);
        assertEquals("3_Main", found.name);
        // After findAndTrim returns 3_Main for VIEW, the list is expected to hold exactly these
        // three names.
        assertEquals("trimmed at the match", Arrays.asList("3_Main", "1_Tank", "3_Tank"), names(history));
    }

    /** Every item of the options menu opens its screen, with the page kind it selects. */
    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity a = start();
        // Each row holds the menu item id, the screen it must start, and the tableType it must
        // leave, with null for screens that set none.
        Object[][] routes = {
            {R.id.menu_alarmstatus, TrendActivity.class, "onlineAlarms"},
            {R.id.menu_alarms, TrendActivity.class, "onlineAlarms"},
            {R.id.menu_dataUserActions, TrendActivity.class, "historyUsrA"},
            {R.id.load_from_designer, LoadProjectActivity.class, null},
            {R.id.menu_settings, SettingsActivity.class, null},
            {R.id.menu_help, MainActivity.class, null},
            {R.id.menu_login, LoginLogoutActivity.class, null},
        };
        for (Object[] route : routes) {
            // Reset before every row, so a value left by the previous row cannot satisfy a null
            // expectation.
            AppSettings.tableType = null;
            a.onOptionsItemSelected(a.mymenu.findItem((Integer) route[0]));
            assertEquals(((Class<?>) route[1]).getName(), started(a));
            assertEquals(route[2], AppSettings.tableType);
        }

        // The submenus are searched by title because their item ids come from the model.
        a.onOptionsItemSelected(item(sub(a, R.id.menu_views), "Tank"));
        assertEquals(svgActivity.class.getName(), started(a));
        assertEquals("Tank", AppSettings.stripLeadingDigits(AppSettings.viewName));

        a.onOptionsItemSelected(item(sub(a, R.id.menu_trends), "Pump"));
        assertEquals(TrendActivity.class.getName(), started(a));
        assertEquals("trend", AppSettings.tableType);
        assertEquals("Pump", AppSettings.stripLeadingDigits(AppSettings.tableItemName));

        a.onOptionsItemSelected(item(sub(a, R.id.menu_dataDatalogs), "PumpHistory"));
        assertEquals(TrendActivity.class.getName(), started(a));
        assertEquals("historyDatalogs", AppSettings.tableType);
        assertEquals("PumpHistory", AppSettings.stripLeadingDigits(AppSettings.tableItemName));
    }

    /** Key P opens the load-project screen; rereadMenu rebuilds the submenus from the model. */
    @Test
    public void keyPAndRereadMenu() {
        MainActivity a = start();
        // A full key-down event for P is passed, the way the framework would deliver it.
        a.onKeyDown(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        assertEquals(LoadProjectActivity.class.getName(), started(a));

        // Removes the Tank views and the first trend from the model, so the rebuilt submenus must
        // reflect the model rather than the old menu.
        AppContext.dataModel.views.removeIf(v -> v.name.endsWith("_Tank"));
        AppContext.dataModel.trends.remove(0);
        a.rereadMenu();
        Menu views = sub(a, R.id.menu_views);
        // Back stays first in group 100 and appears exactly once, so the rebuild does not add it a
        // second time.
        assertEquals(R.id.menu_back, views.getItem(0).getItemId());
        assertEquals(100, views.getItem(0).getGroupId());
        assertTrue(titles(views).contains("Main"));
        assertFalse(titles(views).contains("Tank"));
        assertEquals(1, Collections.frequency(titles(views), "Back"));
        // Dropping the first trend leaves only Pump, while the datalogs list keeps its order.
        assertEquals(Arrays.asList("Back", "Pump"), titles(sub(a, R.id.menu_trends)));
        assertEquals(Arrays.asList("Back", "TankHistory", "PumpHistory"), titles(sub(a, R.id.menu_dataDatalogs)));
    }

    /**
     * While a project switch has dropped the model, every screen's menu is built without the
     * project's lists and keeps its alarm status item; rereading the menu waits for a model.
     */
    @Test
    public void menusWithoutProjectModel() throws Exception {
        MainActivity a = start();
        // Every screen is built while the model exists, and the model is dropped afterwards to
        // match a project switch in progress.
        Activity[] screens = {a, ViewScreenTest.openView(a, "3_Main").get(),
            Robolectric.buildActivity(newProjectLoadedActivity.class).setup().get(),
            Robolectric.buildActivity(ViewPagerExample.class).setup().get(),
            Robolectric.buildActivity(ViewPagerManual.class).setup().get()};
        AppContext.dataModel = null;
        for (Activity s : screens) {
            // A PopupMenu serves only as a fresh Menu for each screen to fill.
            Menu menu = new PopupMenu(s, s.getWindow().getDecorView()).getMenu();
            assertTrue(s.onCreateOptionsMenu(menu));
            s.onPrepareOptionsMenu(menu);
            // Feeds each screen an alarm status; these calls must not fail without a model.
            if (s instanceof BaseActivity) ((BaseActivity) s).refreshAlarmStatus("1/0");
        }
        a.rereadMenu();
        // The status item shows "Alm " followed by the status it was given.
        assertEquals("Alm 1/0", a.menuStatAlarm.getTitle().toString());
        // With no model, the views submenu holds only Back.
        assertEquals(Arrays.asList("Back"), titles(sub(a, R.id.menu_views)));
    }

    /**
     * Choosing another project in the projects submenu stops the service, loads that project,
     * starts the service again, re-reads the menus and opens the main screen.
     */
    @Test
    public void switchProjectFromProjectsMenu() throws Exception {
        MainActivity a = start();
        // Runs the service the main screen asked for, so a PLC instance exists before the switch.
        AppHost.runServices();
        PLC before = AppHost.service(PLC.class);
        assertNotNull(before);

        Path demo = new File(MyApplication.settings.getRootDir(), "DEMO").toPath();
        Path plant2 = demo.resolveSibling("PLANT2");
        try (Stream<Path> files = Files.walk(demo)) {
            // Files.walk lists a folder before its contents, so each copied directory exists
            // before its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, plant2.resolve(demo.relativize(p).toString()));
            }
        }
        List<String> expected = new ArrayList<>();
        for (ViewItem v : AppContext.dataModel.views) {
            // The Tank SVGs are deleted from the copy, so PLANT2 should load DEMO's views minus
            // Tank, in the same order.
            if (v.name.endsWith("_Tank")) Files.delete(plant2.resolve(v.name + ".svg"));
            else expected.add(v.name);
        }
        // Rebuilding the menu and idling lets the projects submenu list the new folder.
        a.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu projects = sub(a, R.id.menu_project);
        // The active project's item is disabled.
        assertFalse(item(projects, "DEMO").isEnabled());

        a.onOptionsItemSelected(item(projects, "PLANT2"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Up to 100 rounds of at least 100 ms each, until the progress dialog closes and a PLC
        // service is running again; otherwise the assertions below report the state after ten
        // seconds or more.
        for (int i = 0; i < 100 && (progress.isShowing() || AppHost.service(PLC.class) == null); i++) {
            AppHost.run(100);
        }
        assertFalse(progress.isShowing());
        assertEquals("PLANT2", MyApplication.settings.getActiveProject());
        List<String> names = new ArrayList<>();
        for (ViewItem v : AppContext.dataModel.views) names.add(v.name);
        assertEquals(expected, names);
        PLC after = AppHost.service(PLC.class);
        assertNotNull("service started again", after);
        // A different instance shows that the service was destroyed and created again, not kept
        // running.
        assertNotSame("service was stopped and started anew", before, after);
        assertFalse(titles(sub(a, R.id.menu_views)).contains("Tank"));
        assertEquals(MainActivity.class.getName(), started(a));
    }
}
