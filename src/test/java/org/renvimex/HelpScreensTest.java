/*
 * These Robolectric tests cover the main screen's help and buy buttons and the startup image it
 * downloads when a custom image is set. Each test builds MainActivity and clicks a button, then
 * checks the intent that the click recorded. The pager test goes further: it builds the started
 * activity from that intent and looks at its pager and its options menu. The image test serves a
 * PNG from an HTTP server on the loopback address and polls the ImageView while AppHost runs the
 * app, because the download finishes later than setup.
 */
package org.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.renvimex.app.MyApplication;
import org.renvimex.helper.ViewPagerExample;
import org.renvimex.helper.ViewPagerManual;
import org.robolectric.Robolectric;

public class HelpScreensTest extends AppTestBase {

    /** Show and Manual open the pagers (5 slides, 22 pages), whose menus open the project's views. */
    @Test
    public void showAndManualOpenPagersWithProjectMenus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a button id with the page count its pager must report, and the count also
        // picks the expected class: 5 means ViewPagerExample, anything else ViewPagerManual.
        int[][] buttons = {{R.id.showButton, 5}, {R.id.showButtonManual, 22}};
        for (int[] b : buttons) {
            main.findViewById(b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so the intents recorded by
            // earlier clicks are not returned twice.
            Intent next = shadowOf(main).getNextStartedActivity();
            Class<? extends android.support.v4.app.FragmentActivity> cls =
                    b[1] == 5 ? ViewPagerExample.class : ViewPagerManual.class;
            assertEquals(cls.getName(), next.getComponent().getClassName());
            // The pager is built from the captured intent itself, so it gets exactly the extras
            // the main screen put in.
            android.support.v4.app.FragmentActivity pager = Robolectric.buildActivity(cls, next).setup().get();
            ViewPager vp = (ViewPager) pager.findViewById(R.id.pager);
            assertEquals(b[1], vp.getAdapter().getCount());
            // A non-null image shows that at least one page was inflated with an ImageView.
            assertNotNull(firstImage(vp));

            // The PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu to
            // fill and is never shown.
            Menu menu = new PopupMenu(pager, vp).getMenu();
            pager.onCreateOptionsMenu(menu);
            // The views submenu sits at position 1 of the options menu, and "Main" is expected at
            // position 1 inside it.
            Menu views = menu.getItem(1).getSubMenu();
            assertEquals("Main", views.getItem(1).getTitle().toString());
            pager.onOptionsItemSelected(views.getItem(1));
            assertEquals(svgActivity.class.getName(),
                    shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
            // Choosing the view stores its full name, including the order prefix, so "Main"
            // becomes "3_Main".
            assertEquals("3_Main", AppSettings.viewName);
        }
    }

    /**
     * Depth-first search in child order that returns the first ImageView found, or null when the
     * subtree has none.
     */
    private static ImageView firstImage(android.view.View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageView found = firstImage(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Buy opens this app's store page. */
    @Test
    public void buyOpensStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.showButtonBuy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=org.renvimex", next.getDataString());
    }

    /** With a custom startup image set, the main screen shows the helper layout with that image. */
    @Test
    public void helperModeDownloadsStartupImage() throws Exception {
        // A 4×3 bitmap filled with opaque red, encoded as PNG, gives bytes whose width and pixel
        // colour can be checked after the app decodes them.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, and the URL is built from the port read back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/start.png", exchange -> {
            // The exact body length is sent before the bytes, so the client knows where the
            // response ends.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png.toByteArray());
            }
        });
        server.start();
        try {
            // The setting is committed before the activity is built, because the test expects the
            // main screen to pick it up during setup.
            android.preference.PreferenceManager.getDefaultSharedPreferences(
                    org.robolectric.RuntimeEnvironment.getApplication()).edit()
                    .putString("customstartupimage", "http://localhost:" + server.getAddress().getPort() + "/start.png")
                    .commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ImageView image = (ImageView) main.findViewById(R.id.imageView1);
            assertNotNull(image);
            // Up to 100 rounds of at least 50 ms each, so the download gets five seconds or more
            // before the cast below fails on a null drawable.
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
                AppHost.run(50);
            }
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(4, shown.getWidth());
            assertEquals(0xffff0000, shown.getPixel(1, 1));
        } finally {
            // Stopping with a delay of 0 closes the server at once, and doing it in finally frees
            // the port even when an assertion failed.
            server.stop(0);
        }
    }
}
