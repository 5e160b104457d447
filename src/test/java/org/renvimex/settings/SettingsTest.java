/*
 * Robolectric test of the settings screen, opened through the intent the main screen starts rather
 * than built directly. It first makes a second project folder, SECOND, from DEMO's top-level
 * files. It then checks that the expected preferences exist and that both project lists are read
 * from the folders. Choosing a project loads it, deleting one removes its folder and refreshes
 * both lists, and full screen raises a restart dialog. Changing a service setting starts PLC only
 * once the screen has been paused, stopped and destroyed.
 */
package org.renvimex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.renvimex.AppHost;
import org.renvimex.AppTestBase;
import org.renvimex.MainActivity;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

    /**
     * Copies the entries as strings and sorts them, so the comparison does not depend on the order
     * the folders are listed in; {"SECOND","DEMO"} becomes [DEMO, SECOND].
     */
    private static List<String> entries(ListPreference p) {
        String[] e = Arrays.stream(p.getEntries()).map(CharSequence::toString).toArray(String[]::new);
        Arrays.sort(e);
        return Arrays.asList(e);
    }

    /**
     * The settings screen shows every preference the app reads; the project lists come from
     * the project folders; choosing a project loads it, deleting one removes its folder; full
     * screen asks for a restart; a service setting restarts the PLC service when the screen closes.
     */
    @Test
    public void settingsChooseAndDeleteProjectsAndRestartService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = MyApplication.settings.getRootDir();
        File second = new File(root, "SECOND");
        second.mkdirs();
        // Only regular files are copied, and any whose name ends in Main.svg is skipped, so SECOND
        // is a project of its own with different content from DEMO.
        for (File f : new File(root, "DEMO").listFiles()) {
            if (f.isFile() && !f.getName().endsWith("Main.svg")) {
                Files.copy(f.toPath(), new File(second, f.getName()).toPath());
            }
        }
        main.getMyIntentFactory().openSettings();
        // Under Robolectric openSettings only records the started intent; that intent is reused to
        // build SettingsActivity, so whatever it carries reaches the screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        // The preference fragment is expected to be placed in the window content view.
        SettingsFragment f = (SettingsFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"activeproject", "settingsStorageProject", "settingsStorageDatalog",
                "storageSpacePerc", "settingsRunInBackground", "settingsAlarmsEnabled", "settingsLogAlarmsEnabled",
                "settingsLogUserActionsEnabled", "settingsDatalogsEnabled", "remotecommserver",
                "settingsViewFullScreen", "customstartupimage"}) {
            assertNotNull(key, f.findPreference(key));
        }
        // The summary must look like "0 % / 512 MB": a percentage, then a whole number of MB.
        assertTrue(f.findPreference("storageSpacePerc").getSummary().toString().matches("0 % / \\d+ MB"));
        ListPreference active = (ListPreference) f.findPreference("activeproject");
        ListPreference delete = (ListPreference) f.findPreference("activeprojectdelete");
        assertEquals(List.of("DEMO", "SECOND"), entries(active));
        assertEquals(List.of("DEMO", "SECOND"), entries(delete));

        active.setValue("SECOND");
        // Work posted by the preference change runs only when the main looper is idled, so the
        // assertions below must follow this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SECOND", MyApplication.settings.getActiveProject());
        // After SECOND is loaded, the data model is expected to hold four views.
        assertEquals(4, AppContext.dataModel.views.size());

        // Deleting DEMO must remove its folder and drop it from both lists, leaving only [SECOND].
        delete.setValue("DEMO");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(root, "DEMO").exists());
        assertEquals(List.of("SECOND"), entries(active));
        assertEquals(List.of("SECOND"), entries(delete));

        ((CheckBoxPreference) f.findPreference("settingsViewFullScreen")).setChecked(true);
        // Checking full screen is expected to show a dialog titled RestartAppTitle at once,
        // without idling the looper.
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart.isShowing());
        assertEquals(c.get().getString(R.string.RestartAppTitle), shadowOf(restart).getTitle().toString());

        AppHost.runServices();
        ((CheckBoxPreference) f.findPreference("settingsAlarmsEnabled")).setChecked(false);
        // The alarms setting change alone starts no service; the PLC start appears only after the
        // screen is destroyed on the next line.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        c.pause().stop().destroy();
        assertEquals(PLC.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
