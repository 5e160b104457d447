/*
 * Robolectric tests of the main screen on first start and of its registration dialog. Each test
 * builds a fresh MainActivity, and AppTestBase has already reset the static state. register drives
 * the dialog from click to answer and returns the latest alert dialog, which is the answer the app
 * showed.
 */
package org.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Joins the visible texts one per line, so a contains check finds a string anywhere in the
     * tree.
     */
    private static String texts(android.view.View root) {
        List<String> out = new ArrayList<>();
        AppHost.collectTexts(root, out);
        return String.join("\n", out);
    }

    /** The DEMO project is unpacked and loaded, the product ID and the free-version dialog show. */
    @Test
    public void startShowsDemoProjectLoadedUnregistered() {
        MainActivity a = start();
        // The unpacked DEMO project is expected to give a model with exactly 5 views.
        assertEquals(5, AppContext.dataModel.views.size());
        assertEquals("YES", ((TextView) a.findViewById(R.id.textProjectLoaded)).getText().toString());
        String id = ((TextView) a.findViewById(R.id.textSN)).getText().toString();
        // The product ID must be exactly 12 uppercase hex characters, and the ID itself is the
        // failure message, so a mismatch shows its value.
        assertTrue(id, id.matches("[0-9A-F]{12}"));
        assertTrue(texts(a.getWindow().getDecorView()).contains(a.getString(R.string.notregistered)));
        AlertDialog free = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(free.isShowing());
        assertEquals(a.getString(R.string.freeversion), shadowOf(free).getTitle().toString());
    }

    /**
     * Types the code into the dialog's only view and presses the positive button, then idles the
     * main looper so the answer dialog posted by the click exists before it is read.
     */
    private AlertDialog register(MainActivity a, String code) {
        a.findViewById(R.id.registerButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A code that is not 12 characters long is refused before the licence check. */
    @Test
    public void registrationRefusesShortCode() {
        MainActivity a = start();
        AlertDialog answer = register(a, "12345");
        assertEquals(a.getString(R.string.wrongcodelength), shadowOf(answer).getMessage().toString());
    }

    /** A 12-character code goes to the licence check, which refuses it; nothing is stored. */
    @Test
    public void registrationWithWellFormedCodeIsRefusedByLicenceCheck() {
        MainActivity a = start();
        AlertDialog answer = register(a, "ABCDEF123456");
        assertEquals(a.getString(R.string.wrongcode), shadowOf(answer).getMessage().toString());
        // An empty key shows that the refused code was not stored, and the buy button stays shown
        // because the app is still unregistered.
        assertEquals("", MyApplication.settings.getKey());
        assertTrue(a.findViewById(R.id.showButtonBuy).isShown());
    }
}
