package org.renvimex;

import android.preference.PreferenceManager;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.renvimex.app.PlcServiceController;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test starts like a fresh process: Robolectric gives each test a new application and data
 * folder, but keeps the app's static state, which is reset here; services started during a test
 * are stopped after it (the stand-in stack with the PLC service). The setting remotecommserver
 * points the app at this machine, where the stand-in stack listens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetAppState() throws Exception {
        // The stack is reached through the setting, pointed at this machine's stand-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("remotecommserver", "localhost").commit();
        AppContext.dataModel = null;
        AppContext.writeEnabled = true;
        ServiceState.launchIntent = null;
        Login.logout();
        AppSettings.maxRetries = 0;
        AppSettings.startActionPending = true;
        AppSettings.offlineMode = false;
        AppSettings.alarmHistoryMode = false;
        for (String counter : new String[] {"createdCount", "destroyedCount", "resumedCount", "stoppedCount"}) {
            Field f = PlcServiceController.class.getDeclaredField(counter);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    @After
    public void stopServices() {
        AppHost.stopAll();
    }
}
