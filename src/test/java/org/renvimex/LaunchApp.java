/*
 * Runs the app once under Robolectric for a person to look at, not to assert anything. launch does
 * the steps in a fixed order: choose and start an activity, optionally navigate, follow the chain
 * of started activities, let time pass, print, capture, then stop every service. start brings each
 * activity to visible while AppHost creates the services it asks for, navigate calls a method by
 * reflection with text arguments, and printMenu walks the menu tree. main wraps the run in
 * JUnitCore so the process exit code shows whether it succeeded.
 */
package org.renvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MenuItem;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test (its name doesn't match surefire's includes): starts the app for a person.
 * Boots the application, starts the launcher activity (or -Dlaunch.activity=class, with
 * -Dlaunch.extra=key=value), runs the services the app starts, optionally navigates
 * (-Dlaunch.nav=method,arg,... on loader.Navigator), follows the activities started on the way,
 * lets the app run -Dlaunch.seconds (3), then prints the action bar, the menu and the visible
 * texts of the screen and writes a PNG of it (-Dlaunch.shot, default target/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stand-in stack runs on this machine
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remotecommserver", "localhost").commit();
        // The launcher intent is limited to this package, so queryIntentActivities finds only this
        // app's entry activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("launch.activity");
        if (name == null || name.isEmpty()) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // With no launch.activity given, the first resolved launcher activity is used; an
            // empty result would make get(0) throw.
            name = found.get(0).activityInfo.name;
        }
        // The intent now names one class, which start reads back through getComponent.
        intent.setClassName(app, name);
        String extra = System.getProperty("launch.extra", "");
        // Only the first '=' splits the pair, so "a=b=c" gives key "a" and value "b=c"; text with
        // no '=' adds no extra.
        if (extra.contains("=")) {
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        Activity a = start(intent);
        String nav = System.getProperty("launch.nav", "");
        if (!nav.isEmpty()) {
            // The nav value is split on commas into the method name and its arguments, and the
            // screen must be a BaseActivity or the cast throws.
            navigate(((BaseActivity) a).getMyIntentFactory(), nav.split(","));
        }
        Intent next;
        // Every started intent that names a component is built in turn, so a chain such as the
        // main screen opening a view ends on its last screen; an intent without a component ends
        // the loop.
        while ((next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() != null) {
            a = start(next);
        }
        // launch.seconds counts whole seconds, so the default "3" gives 3000 ms.
        AppHost.run(Long.parseLong(System.getProperty("launch.seconds", "3")) * 1000);

        System.out.println("== screen " + a.getClass().getName());
        ActionBar bar = a.getActionBar();
        if (bar != null) {
            System.out.println("action bar: " + bar.getTitle() + " / " + bar.getSubtitle());
        }
        // mymenu stays null when the screen has not built its options menu, and then no menu is
        // printed.
        if (a instanceof BaseActivity && ((BaseActivity) a).mymenu != null) {
            printMenu(((BaseActivity) a).mymenu, "menu: ");
        }
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(a.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("text: " + t);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a showing dialog whose context wraps this activity is printed, so a dialog left
        // behind by an earlier screen in the chain is ignored.
        if (dialog != null && dialog.isShowing()
                && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == a) {
            texts.clear();
            AppHost.collectTexts(dialog.getWindow().getDecorView(), texts);
            for (String t : texts) System.out.println("dialog: " + t);
        }
        // The default path is relative and resolves against the working directory.
        File shot = new File(System.getProperty("launch.shot", "target/launch.png"));
        AppHost.capture(a, shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
        AppHost.stopAll();
    }

    /**
     * Services asked for during create and start are created and bound before postCreate and
     * resume, and then at least 200 ms pass with the looper running.
     */
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create().start();
        AppHost.runServices();
        c.postCreate(null).resume().visible();
        AppHost.run(200);
        return c.get();
    }

    /**
     * Takes the first public method, inherited ones included, whose name and parameter count
     * match; getMethods returns methods in no particular order, so two overloads with the same
     * count are not reliably told apart.
     */
    private static void navigate(Object navigator, String[] call) throws Exception {
        for (Method m : navigator.getClass().getMethods()) {
            if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
                Object[] args = new Object[call.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    // boolean and int parameters are parsed from the text and any other type gets
                    // the string unchanged; any text other than "true" in any case becomes false,
                    // and a non-number throws NumberFormatException for an int.
                    args[i] = t == boolean.class ? Boolean.valueOf(call[i + 1]) : t == int.class ? Integer.valueOf(call[i + 1]) : call[i + 1];
                }
                m.invoke(navigator, args);
                return;
            }
        }
        throw new IllegalArgumentException("no Navigator method " + call[0]);
    }

    /**
     * Each submenu is printed below its item with two more spaces of indent, and items are marked
     * hidden or disabled as they are.
     */
    private static void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle() + (item.isVisible() ? "" : " (hidden)") + (item.isEnabled() ? "" : " (disabled)"));
            if (item.hasSubMenu()) {
                printMenu(item.getSubMenu(), indent + "  ");
            }
        }
    }

    /** Lets plain java run it: java ... org.renvimex.LaunchApp */
    public static void main(String[] args) {
        // The @RunWith annotation makes runClasses run launch under RobolectricTestRunner.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // The process exits with 0 when the run succeeded and 1 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
