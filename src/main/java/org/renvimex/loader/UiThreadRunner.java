/*
 * Sets up shared application state by recording the app's files location in AppSettings and, if no
 * data model exists yet, loading the project.
 */
package org.renvimex.loader;

import android.content.Context;

import org.renvimex.AppSettings;
import org.renvimex.core.AppContext;
import org.renvimex.core.ProjectLoader;

/**
 * Initializes the application state.
 */
public class UiThreadRunner {

    public static void initAppState(final Context context) {
        AppSettings.filesPath = getFilesPath(context);
        AppSettings.filesDir = context.getFilesDir();
        // With this check, repeat calls do not reload a project that is already loaded.
        if (AppContext.dataModel == null) {
            initProject(context);
        }
    }

    public static void initProject(final Context context) {
        ProjectLoader.load();
        AppContext.ensureInitialized();
    }

    private static String getFilesPath(Context context) {
        // "/" is kept if getFilesDir throws.
        String res = "/";
        try {
            res = context.getFilesDir().toString();
        } catch (Exception exc) {
        }
        return res;
    }
}
