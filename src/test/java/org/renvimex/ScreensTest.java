/*
 * Robolectric tests that walk the list screens and the project-loaded and document screens. Each
 * test builds MainActivity first and then builds the screen under test with an explicit intent
 * from it. Rows are read from the ListView's attached children and tapped with synthetic touch
 * events. The tests then check which activity was started and what was left in AppSettings. A test
 * that edits AppContext.dataModel does so after MainActivity is built and before the screen that
 * reads it.
 */
package org.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.DataModel;
import org.renvimex.trend.TrendActivity;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ScreensTest extends AppTestBase {

    /**
     * The activity the screen intents are built from; each open call replaces it.
     */
    private MainActivity main;

    /**
     * Robolectric's setup drives each activity through create, start and resume. The target screen
     * is therefore laid out and its list filled when it is returned.
     */
    private <T extends Activity> T open(Class<T> cls) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(cls, new Intent(main, cls)).setup().get();
    }

    /** The list's rows as "line1 / line2". */
    private static List<String> rows(ListView list) {
        // Only the children currently attached are read, so rows scrolled out of view are not
        // listed.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView l2 = row.findViewById(android.R.id.text2);
            // A row without text2, such as the single "no items" row, is listed by its text1
            // alone, with no " / ".
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText() + (l2 == null ? "" : " / " + l2.getText()));
        }
        return out;
    }

    /** A finger tap on row pos, as the ListView handles it; returns the activity it started. */
    private static Intent tap(Activity a, ListView list, int pos) {
        View row = list.getChildAt(pos);
        // getLeft and getTop are relative to the list, which is the coordinate space
        // dispatchTouchEvent expects. For example, a row at top 96 with height 48 is tapped at y =
        // 120.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 20 ms later is a short tap, not a long press, so the list treats it as a
        // click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The list posts its click handling to the main looper, so the looper is idled before the
        // started activity is read. If nothing was started, getNextStartedActivity gives null, and
        // the empty-list test relies on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> cls, Intent next) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    /**
     * Views (no [PAR], no hidden view; Pump, above the logged-out access level, is listed),
     * trends and datalog views with the custom entry; a tapped row opens its screen.
     */
    @Test
    public void listScreensOpenTheChosenItem() {
        menuViewActivity views = open(menuViewActivity.class);
        assertEquals(List.of("Main / Plant overview", "Pump / Pump drive", "Tank / Tank level and flows"),
                rows(views.getListView()));
        // Row 2 is Tank. Its view name is stored with the numeric prefix "3_".
        assertOpened(svgActivity.class, tap(views, views.getListView(), 2));
        assertEquals("3_Tank", AppSettings.viewName);

        // A RoboMenuItem carrying only the id is enough for onOptionsItemSelected to pick the
        // branch. The intent it started is then used to build the trend screen.
        views.onOptionsItemSelected(new RoboMenuItem(R.id.menu_trends));
        Intent next = shadowOf(views).getNextStartedActivity();
        menuTrendActivity trends = Robolectric.buildActivity(menuTrendActivity.class, next).setup().get();
        assertEquals(List.of("Tank / Tank level and temperature", "Pump / Pump speed and current"),
                rows(trends.getListView()));
        assertOpened(TrendActivity.class, tap(trends, trends.getListView(), 1));
        assertEquals("2_Pump", AppSettings.tableItemName);
        assertEquals("trend", AppSettings.tableType);

        trends.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dataDatalogs));
        next = shadowOf(trends).getNextStartedActivity();
        menuDatalogViewsActivity logs = Robolectric.buildActivity(menuDatalogViewsActivity.class, next).setup().get();
        ListView list = logs.getListView();
        assertEquals(List.of("TankHistory / Tank level and temperature history",
                "PumpHistory / Pump speed and current history",
                "Custom datalog / Choose a datalog and its tags yourself"), rows(list));
        assertOpened(TrendActivity.class, tap(logs, list, 1));
        assertEquals("2_PumpHistory", AppSettings.tableItemName);
        assertEquals("Pump speed and current history", AppSettings.tableItemDesc);
        assertEquals("historyDatalogs", AppSettings.tableType);
        // The custom datalog row still opens TrendActivity, but it clears tableItemName and keeps
        // the history type.
        assertOpened(TrendActivity.class, tap(logs, list, 2));
        assertNull(AppSettings.tableItemName);
        assertEquals("historyDatalogs", AppSettings.tableType);
    }

    /** An empty list shows its one "no items" row, and tapping it opens nothing. */
    @Test
    public void emptyListShowsOneRowThatCannotBeChosen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after MainActivity is set up and before the trend screen reads the model, so the
        // list is built from an empty trend set.
        AppContext.dataModel.trends.clear();
        menuTrendActivity trends = Robolectric.buildActivity(menuTrendActivity.class, new Intent(main, menuTrendActivity.class)).setup().get();
        assertEquals(List.of("No trends in this project"), rows(trends.getListView()));
        assertNull(tap(trends, trends.getListView(), 0));
    }

    /** The project-loaded screen shows progress, then loads the project and says so. */
    @Test
    public void projectLoadedScreenShowsProgressThenStatus() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataModel before = AppContext.dataModel;
        main.getMyIntentFactory().openProjectSelect("DEMO");
        Intent next = shadowOf(main).getNextStartedActivity();
        newProjectLoadedActivity a = Robolectric.buildActivity(newProjectLoadedActivity.class, next).setup().get();
        View progress = a.findViewById(R.id.ctrlProjectLoadActivityIndicator);
        TextView info = a.findViewById(R.id.projectLoadedTextInfo);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(a.getString(R.string.loading_project), info.getText().toString());

        // Advances the looper clock by 1.1 s, so posts delayed up to then run and the load
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Project DEMO loaded.", info.getText().toString());
        assertTrue(progress.getVisibility() != View.VISIBLE);
        // The load installs a new DataModel instance rather than refilling the old one.
        assertNotSame(before, AppContext.dataModel);
        assertEquals(5, AppContext.dataModel.views.size());
    }

    /** The document screen's only menu item goes back. */
    @Test
    public void documentScreenGoBackCloses() {
        DocumentActivity doc = open(DocumentActivity.class);
        // A PopupMenu supplies a real Menu to inflate into, since the test has no action bar to
        // hand one over.
        Menu menu = new PopupMenu(doc, doc.getWindow().getDecorView()).getMenu();
        doc.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(doc.getString(R.string.goback), menu.getItem(0).getTitle().toString());
        doc.onOptionsItemSelected(menu.getItem(0));
        assertTrue(doc.isFinishing());
    }
}
