package org.renvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part under Robolectric, for the launcher and the tests: Robolectric only records
 * startService/stopService, so this runs the services the app starts (and binds them) and stops
 * the ones it stops, while the main looper delivers the broadcasts.
 */
public final class AppHost {
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    private AppHost() {}

    /** Stops, then starts, services as the app asked since the last call (a restart is a stop then a start). */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Intent intent;
        while ((intent = host.getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = running.remove(intent.getComponent());
            if (sc != null) {
                sc.destroy();
            }
        }
        while ((intent = host.getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            ServiceController<? extends Service> sc = running.get(name);
            if (sc == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
                sc = Robolectric.buildService(cls, intent).create();
                running.put(name, sc);
                host.setComponentNameAndServiceForBindService(name, sc.get().onBind(intent));
            }
            sc.startCommand(0, 1);
        }
    }

    /** Lets the app run for about ms milliseconds: services, background threads, main looper. */
    public static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> sc : running.values()) {
            if (cls.isInstance(sc.get())) {
                return (T) sc.get();
            }
        }
        return null;
    }

    /** Destroys every running service (the stand-in stack stops with the PLC service). */
    public static void stopAll() {
        for (ServiceController<? extends Service> sc : running.values()) {
            sc.destroy();
        }
        running.clear();
    }

    public static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    public static void capture(Activity a, File png) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
