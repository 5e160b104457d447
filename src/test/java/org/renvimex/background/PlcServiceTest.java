/*
 * Robolectric tests of the PLC background service and its helpers. One end-to-end run starts the
 * app, lets it start the service, and watches broadcasts, the menu and notifications. Other tests
 * drive ServerConnection against a loopback Peer socket, and drive CallbackThread and
 * HistoryThread with FakeConnection objects put into PLC's private fields by reflection. The last
 * test checks RequestUrls string building. waitFor re-checks a condition between AppHost.run
 * steps, so asynchronous work gets time to finish before an assertion.
 */
package org.renvimex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.renvimex.AppHost;
import org.renvimex.AppTestBase;
import org.renvimex.MainActivity;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.DataModel;
import org.renvimex.model.TagRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlcServiceTest extends AppTestBase {

    /** Records the data extras of the broadcasts with the given action. */
    private static List<String> listen(String action) {
        // A CopyOnWriteArrayList lets the test iterate or clear the list while the receiver keeps
        // appending.
        List<String> got = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // String.valueOf turns a missing "data" extra into the text "null" instead of
                // failing.
                got.add(String.valueOf(i.getCharSequenceExtra("data")));
            }
        }, new IntentFilter(action));
        return got;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Makes up to 100 checks with 100 ms of AppHost.run between them, about 10 s in all. It
     * returns a fresh check, so the result reflects the state after the last run.
     */
    private static boolean waitFor(Condition c) throws Exception {
        for (int i = 0; i < 100 && !c.holds(); i++) {
            AppHost.run(100);
        }
        return c.holds();
    }

    private static boolean hasTag4(List<String> broadcasts, double value) throws Exception {
        for (String json : broadcasts) {
            // The values are compared exactly; 12.5 is exact in binary, so this works. A broadcast
            // without tag "4" throws JSONException, which fails the wait.
            if (new JSONObject(json).getJSONObject("4").getDouble("a") == value) return true;
        }
        return false;
    }

    /**
     * Started with the app, the service polls the stand-in: the menu shows "Alm 3/0", a
     * notification is posted, a written tag comes back in the tag broadcast, and with the stack
     * stopped the status turns to "ERR".
     */
    @Test
    public void serviceRunsWithAppPollsAlarmsTagsAndReportsError() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();
        PLC plc = AppHost.service(PLC.class);
        assertNotNull("PLC service started with the app", plc);
        List<String> status = listen("org.renvimex.background.broadcastReceiverAlarmStatus");
        List<String> tags = listen("org.renvimex.background.broadcastReceiverSVG");

        // menuStatAlarm stays null until the menu is created, so it is null-checked inside the
        // polled condition.
        assertTrue(waitFor(() -> a.menuStatAlarm != null && "Alm 3/0".contentEquals(a.menuStatAlarm.getTitle())));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);

        // The write of 12.5 to tag 4 goes first. Subscribing to tag 4 alone afterwards makes the
        // tag broadcasts carry its read-back value.
        plc.requestCommand("t=1&prj=DEMO&id=4&v=12.5");
        TagRequest request = new TagRequest();
        request.tagIds = new int[] {4};
        plc.setCurrentRequest(request, "", 100);
        assertTrue(tags.toString(), waitFor(() -> hasTag4(tags, 12.5)));

        NativeLib.stopStack();
        // Clearing after the stack stops means an earlier status cannot satisfy the wait.
        status.clear();
        assertTrue(status.toString(), waitFor(() -> status.contains("ERR")));
    }

    /** A one-shot peer: serves the given answers to the requests of one connection, then closes it. */
    private static final class Peer extends Thread {
        final ServerSocket server;
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        /**
         * One list of answers per accepted connection, served in order. A null answer consumes the
         * request but replies nothing, and the socket closes once a connection's answers run out.
         */
        final List<List<String>> connections;

        Peer(List<List<String>> answersPerConnection) throws Exception {
            // Port 0 binds any free port on loopback. The test reads the chosen port back from
            // server.
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            connections = answersPerConnection;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                for (List<String> answers : connections) {
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        for (String answer : answers) {
                            ByteArrayOutputStream req = new ByteArrayOutputStream();
                            int b;
                            // Bytes are collected up to ETX (3), which is not stored. End of
                            // stream ends the peer without recording the partial request.
                            while ((b = in.read()) != 3) {
                                if (b < 0) return;
                                req.write(b);
                            }
                            requests.add(req.toString("UTF-8"));
                            if (answer != null) {
                                out.write(answer.getBytes(StandardCharsets.UTF_8));
                                out.flush();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is recorded among the requests so that the final equality check shows
                // it.
                requests.add("peer failed: " + e);
            }
        }
    }

    /**
     * ServerConnection: a request goes out followed by ETX and one answer line comes back; when
     * the peer closes, send gives null and the next send connects again.
     */
    @Test
    public void serverConnectionFramesWithEtxAndReconnectsAfterClose() throws Exception {
        // The trace runs as follows. Connection one answers the first request, takes the second
        // silently and closes, so that send gives null. The third send reconnects and gets
        // connection two's answer.
        Peer peer = new Peer(Arrays.asList(
                Arrays.asList("{\"act\":3,\"ack\":0}\n", null),
                Arrays.asList("{\"s\":1}\n")));
        ServerConnection conn = new ServerConnection(peer.server.getLocalPort(), null, false);

        // The answer line is returned without its trailing newline.
        assertEquals("{\"act\":3,\"ack\":0}", conn.send("t=12&prj=DEMO"));
        assertNull(conn.send("t=12&prj=DEMO"));
        assertEquals("{\"s\":1}", conn.send("t=11&prj=DEMO&id=1&userID=-2"));
        // Joining ensures every request is recorded before the list is compared.
        peer.join(5000);
        assertEquals(Arrays.asList("t=12&prj=DEMO", "t=12&prj=DEMO", "t=11&prj=DEMO&id=1&userID=-2"), peer.requests);
        peer.server.close();
    }

    /** Answers requests without a network; records what was sent. */
    private static final class FakeConnection extends ServerConnection {
        final List<String> sent = new CopyOnWriteArrayList<>();

        FakeConnection() {
            super(0, null, false);
        }

        @Override
        public synchronized String send(String data) {
            sent.add(data);
            // Only a request ending in "v=2" gets {"s":0}, which makes that write the unconfirmed
            // one.
            return data.endsWith("v=2") ? "{\"s\":0}" : "{\"s\":1}";
        }
    }

    /**
     * The field is found by name. Renaming it in PLC makes this throw NoSuchFieldException.
     */
    private static FakeConnection replace(PLC plc, String field) throws Exception {
        FakeConnection fake = new FakeConnection();
        Field f = PLC.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(plc, fake);
        return fake;
    }

    /**
     * A timestamp ms milliseconds before now, used to age the queued entries.
     */
    private static Calendar ago(int ms) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, -ms);
        return c;
    }

    /**
     * CallbackThread fails entries older than 20 s with their fallback instead of sending them;
     * HistoryThread drops writes older than 5 s and sends a write once more when the answer is
     * not {"s":1}.
     */
    @Test
    public void queuedRequestsExpireAndUnconfirmedWritesAreRepeated() throws Exception {
        PLC plc = new PLC();
        FakeConnection http = replace(plc, "httpClient");
        FakeConnection tags = replace(plc, "tagClient");
        List<String> results = new CopyOnWriteArrayList<>();
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void ok(String request, String response) {
                results.add("ok " + request);
            }

            @Override
            public void err(String request) {
                results.add("err " + request);
            }
        };

        CallbackThread callbacks = new CallbackThread(plc);
        HistoryThread history = new HistoryThread(plc);
        try {
            // The entries are added while holding each thread object's monitor.
            synchronized (callbacks) {
                // At 21 s the entry is past the 20 s limit and gets err without being sent. At 19
                // s the entry is sent and gets ok.
                callbacks.pending.add(new PendingCallback(callbacks, cb, false, "t=10&old", "old", ago(21000)));
                callbacks.pending.add(new PendingCallback(callbacks, cb, false, "t=10&new", "new", ago(19000)));
            }
            synchronized (history) {
                // v=1 at 6 s is dropped unsent. v=2 at 4 s is sent, answered {"s":0} and sent once
                // more. v=3 is sent once, giving three sends in all.
                history.pending.add(new HistoryEntry(history, "t=1&id=4&v=1", ago(6000)));
                history.pending.add(new HistoryEntry(history, "t=1&id=4&v=2", ago(4000)));
                history.pending.add(new HistoryEntry(history, "t=1&id=4&v=3", ago(0)));
            }
            assertTrue(waitFor(() -> results.size() >= 2 && tags.sent.size() >= 3));
            // The extra 100 ms would let any further send appear, and a further send would break
            // the exact list comparisons.
            AppHost.run(100);
            assertEquals(Arrays.asList("err old", "ok new"), results);
            assertEquals(Arrays.asList("t=10&new"), http.sent);
            assertEquals(Arrays.asList("t=1&id=4&v=2", "t=1&id=4&v=2", "t=1&id=4&v=3"), tags.sent);
        } finally {
            // Stopping the threads in finally keeps them from running into later tests even when
            // an assertion fails.
            callbacks.requestStop();
            history.requestStop();
        }
    }

    /** RequestUrls: the request lines the stand-in stack is asked. */
    @Test
    public void requestUrls() {
        // A fresh model with only the project name set keeps the URLs independent of any loaded
        // project.
        AppContext.dataModel = new DataModel();
        AppContext.dataModel.projectConfig.projectName = "DEMO";
        assertEquals("t=12&prj=DEMO", RequestUrls.buildProjectUrl());
        assertEquals("t=11&prj=DEMO&id=7&userID=-2", RequestUrls.buildItemUrl(7));

        TagRequest config = new TagRequest();
        config.tagIds = new int[] {4, 7};
        assertEquals("t=0&rq=4;7&prj=DEMO", RequestUrls.buildRequestUrl(config));
        config.param = "a b&c";
        // The parameter is form-encoded: the space becomes "+" and "&" becomes "%26".
        assertEquals("t=0&rq=4;7&prj=DEMO&p=a+b%26c", RequestUrls.buildRequestUrl(config));
        config.tagIds = new int[0];
        // An empty tag list gives no URL at all.
        assertNull(RequestUrls.buildRequestUrl(config));

        assertEquals("t=10&prj=DEMO&sev=2", RequestUrls.buildSeverityUrl(2));
        // Severity 0 leaves out the sev parameter.
        assertEquals("t=10&prj=DEMO", RequestUrls.buildSeverityUrl(0));
    }
}
