package org.renvimex.noobfuscate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.renvimex.AppHost;
import org.renvimex.AppTestBase;
import org.renvimex.MainActivity;
import org.renvimex.R;
import org.renvimex.ServiceState;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.core.AppContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoadProjectTest extends AppTestBase {

    private static String text(LoadProjectActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void upload(String name, byte[] data) throws Exception {
        URL url = new URL("ftp://ftpuser:FTP_PASSWORD@localhost:2121/" + name + ";type=i");
        try (OutputStream os = url.openConnection().getOutputStream()) {
            os.write(data);
        }
    }

    private static boolean portOpen() {
        try (Socket s = new Socket("localhost", 2121)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject lic(File root) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(root, "lic.txt").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Key P opens the screen; while it is shown the PLC service is stopped, lic.txt is written
     * and the FTP server takes project.zip + project.downloaded, which are unpacked, made active and
     * loaded; leaving closes the FTP port and starts the service again; coming back reopens the port.
     */
    @Test
    public void uploadedProjectIsUnpackedAndLoaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();
        assertNotNull(AppHost.service(PLC.class));
        main.onKeyDown(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<LoadProjectActivity> c = Robolectric.buildActivity(LoadProjectActivity.class, next).setup();
        LoadProjectActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHost.runServices();

        assertTrue(text(a, R.id.myip), text(a, R.id.myip).contains("port 2121"));
        assertEquals("DEMO", text(a, R.id.project_infoid));
        assertEquals("Views: 5", text(a, R.id.noviews));
        assertEquals("Trends: 2", text(a, R.id.notrends));
        assertNull(AppHost.service(PLC.class));
        File root = MyApplication.settings.getRootDir();
        assertEquals(0, lic(root).get("REG").getAsInt());
        assertEquals("5", lic(root).get("VERZE").getAsString());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            for (File f : new File(root, "DEMO").listFiles()) {
                if (f.isFile() && !f.getName().endsWith("Tank.svg")) {
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    zos.write(Files.readAllBytes(f.toPath()));
                }
            }
        }
        upload("project.zip", zip.toByteArray());
        File uploaded = new File(root, "project.zip");
        for (int i = 0; i < 100 && uploaded.length() < zip.size(); i++) Thread.sleep(100);
        upload("project.downloaded", "NEWPROJ\n".getBytes(StandardCharsets.UTF_8));

        String done = "Project NEWPROJ loaded.";
        for (int i = 0; i < 100 && !done.equals(text(a, R.id.loadingprojectpleasewait)); i++) AppHost.run(100);
        assertEquals(done, text(a, R.id.loadingprojectpleasewait));
        assertTrue(new File(root, "NEWPROJ/views.json").isFile());
        assertEquals("NEWPROJ", MyApplication.settings.getActiveProject());
        assertEquals(4, AppContext.dataModel.views.size());
        assertEquals("Views: 4", text(a, R.id.noviews));

        // a damaged archive: the entry that fails to unpack is not left behind, nor is the project reported loaded
        zip.reset();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry("views.json"));
            zos.write(Files.readAllBytes(new File(root, "DEMO/views.json").toPath()));
        }
        byte[] damaged = zip.toByteArray();
        damaged[30 + "views.json".length() + 8] ^= 0x55;
        upload("project.zip", damaged);
        for (int i = 0; i < 100 && uploaded.length() != damaged.length; i++) Thread.sleep(100);
        upload("project.downloaded", "BROKEN\n".getBytes(StandardCharsets.UTF_8));
        done = "Project BROKEN Error.";
        for (int i = 0; i < 100 && !done.equals(text(a, R.id.loadingprojectpleasewait)); i++) AppHost.run(100);
        assertEquals(done, text(a, R.id.loadingprojectpleasewait));
        assertFalse(new File(root, "BROKEN/views.json").exists());

        c.pause().stop();
        assertFalse(portOpen());
        assertNotNull(ServiceState.launchIntent);
        assertEquals(PLC.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        MyApplication.settings.setKey("ABCDEF123456");
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(portOpen());
        assertEquals(1, lic(root).get("REG").getAsInt());
        assertEquals("5", lic(root).get("VERZE").getAsString());
        c.pause().stop().destroy();
        assertFalse(portOpen());
    }
}
