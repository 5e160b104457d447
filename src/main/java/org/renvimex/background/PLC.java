/*
 * Android service that links the app to the local runtime server and the native stack. onCreate
 * starts the native stack and history-logging threads, then the read loop, where ReadTask calls
 * poll every readIntervalMs. Each poll refreshes the alarm summary and, depending on the mode set
 * by setCurrentRequest or setAlarmMode, fetches tag values or the alarm list and rebroadcasts them
 * as Intents. Writes go through HistoryThread and queued requests through CallbackThread, while
 * direct sends use three ServerConnection objects. onDestroy stops the Java threads first, then
 * the native stack and history threads.
 */
package org.renvimex.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvimex.MainActivity;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppSettings;
import org.renvimex.model.Reading;
import org.renvimex.model.TagRequest;

public class PLC extends Service {
    
    Context appContext;
    NotificationManager notificationManager;
    
    Boolean alarmsOnline=false;
    Boolean started=false;
    
    private final IBinder binder = new PlcBinder(this);
    /**
     * Latest active and acknowledged alarm counts, set by pollAlarmStatus from the project status
     * reply.
     */
    public int activeCount=0;
    public int ackCount=0;
    /**
     * True after a parsable status reply; false when there is no reply or the JSON is bad.
     */
    public boolean online=false;
    /**
     * Set while the server reports an err message; the next reply without one clears it and posts
     * "Error Canceled".
     */
    private Boolean errorActive=false;
    /**
     * notifyStatus and notifyAlarm both post under this id, so each notification replaces the
     * previous one.
     */
    public int notificationId=1;
    /**
     * Selects alarm-list polling when no tag request is set.
     */
    protected boolean alarmsMode=false;
    /**
     * Passed to the alarm list request and set by setCursorPosition.
     */
    private int alarmSequence=0;
    protected int pollCount=0;
    /**
     * Failed tag reads left before zero readings are broadcast; refilled from maxRetries each time
     * zeros go out.
     */
    private int pendingRetries=3;
    private int maxRetries=3;
    
    /**
     * Time of the last alarm status request, used to limit those requests to one per second.
     */
    long lastPollTime=0;
    protected com.google.gson.Gson jsonEncoder = new com.google.gson.Gson();
    
    /**
     * Plain connection used for tag reads, alarm queries, direct commands and acknowledgements.
     */
    final ServerConnection httpClient = new ServerConnection(11010, this, false);
    /**
     * Connection created with the secure flag on port 11012, used by request and by entries queued
     * through queueResponseAsync.
     */
    final ServerConnection secureClient = new ServerConnection(11012, this, true);
    /**
     * Separate connection on the same port as httpClient, used only by HistoryThread for writes.
     */
    final ServerConnection tagClient = new ServerConnection(11010, this, false);
    
    private Thread readThread=null;
    private Thread stackThread=null;
    private Thread histologThread=null;
    private CallbackThread callbackThread=null;
    private HistoryThread logThread=null;
    
    private Boolean paused=false;
    /**
     * Read by ReadTask on each pass; shutdown sets it to end the loop.
     */
    boolean stopRequested = false;
    
    /**
     * When set, poll reads tags; setAlarmMode and clearRequest clear it.
     */
    public TagRequest currentRequest;
    /**
     * Target period of ReadTask in milliseconds.
     */
    int readIntervalMs=1000;
    
    /**
     * Last counts that were notified, compared with each new reply so the notification is only
     * posted again on a change.
     */
    Integer lastActive=0;
    Integer lastAck=0;
    private String sessionKey="";
    
    /**
     * Posts the ongoing status notification with message as ticker text and title and content from
     * resources; tapping it opens MainActivity.
     */
    private void notifyStatus(CharSequence message) {
        CharSequence title = this.getText(R.string.servicePLCTitle);
        CharSequence text = this.getText(R.string.servicePLCOnline);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
        long when = System.currentTimeMillis();
        
        Notification notification = new Notification(R.drawable.notificationplc, message, when);
        notification.setLatestEventInfo(appContext, title, text, pending);
        
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Posts an ongoing alarm notification whose icon reflects severity: major takes precedence
     * over minor, and neither gives the normal icon.
     */
    private void notifyAlarm(CharSequence title, CharSequence text, Boolean major, Boolean minor) {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
        int icon;
        if (major) {
            icon = R.drawable.notificationplc2;
        } else if (minor) {
            icon = R.drawable.notificationplc3;
        } else {
            icon = R.drawable.notificationplc;
        }
        
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, text, when);
        notification.setLatestEventInfo(appContext, title, text, pending);
        
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Starts native history reading when any logging is enabled, using the same condition as
     * HistologStartTask.
     */
    final void startHistoread() {
        AppSettings settings = MyApplication.settings;
        if (settings.isDatalogsEnabled() || (settings.isLogAlarmsEnabled() && settings.isAlarmsEnabled() ==true) ||
        settings.isLogUserActionsEnabled()) {
            String projectDir = MyApplication.settings.getProjectDir();
            // Drops the last character, so a path such as a/b/ becomes a/b; both paths must be
            // non-empty or substring throws.
            projectDir = projectDir.substring(0, projectDir.length()-1);

            String logDir = MyApplication.settings.getDatalogDir();
            logDir = logDir.substring(0, logDir.length()-1);
            // Passes datalogs as 1, alarms as 0, both year bounds as -1, and the storage
            // percentage from settings.
            NativeLib.historeadStart(projectDir, logDir, 1,
                    0, -1, -1, MyApplication.settings.getStorageSpacePerc());
        }
    }
    
    /**
     * Returns the reply only if it looks like a JSON object with no error, otherwise null. A reply
     * carrying a non-empty err string sets errorActive and raises an error notification with the
     * minor icon.
     */
    private String checkError(String json) {
        if (json!=null) {
            json = json.trim();
            if (json.length()==0) {
                json=null;
            }
            // Example: a reply of {"a":1} padded with spaces passes after trimming, while OK or
            // [1] become null.
            if (json!=null && (!json.startsWith("{") || !json.endsWith("}"))) {
                json=null;
            }
        }
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            String err = (String) jsonObject.get("err");
            if (err!=null && !err.isEmpty()) {
                json=null;
                
                this.errorActive=true;
                notifyAlarm("ERROR", err, false, true);
            }
        } catch (Exception ex) {
            if (this.errorActive==true) {
                notifyStatus("Error Canceled");
                this.errorActive=false;
                this.lastActive=0;
                this.lastAck=0;
            }
        }
        return json;
    }
    
    /**
     * Reads the current tag set and broadcasts the JSON to the SVG receiver. Without a usable
     * reply it counts down pendingRetries and only then broadcasts zero readings, so a single
     * failed read leaves the display as it was.
     */
    private void broadcastTags() {
        String json = null;
        String request = RequestUrls.buildRequestUrl(currentRequest);
        // Only a request built as a tag read, starting with "t=", is sent; anything else counts as
        // a failed read.
        if (request!=null && request.length()>0 && request.startsWith("t=")) {
            json = httpClient.send(request);
            json = checkError(json);
        }
        
        // The outer catch absorbs a NullPointerException if another thread nulls currentRequest
        // through setAlarmMode or clearRequest after poll checked it.
        try {
            if (json!=null) {
                try {
                    Intent intent = new Intent("org.renvimex.background.broadcastReceiverSVG")
                            .putExtra("msg", "refreshTags")
                            .putExtra("data", json);
                    
                    // An empty tag list gets no broadcast.
                    if (currentRequest.tagIds.length > 0 && intent!=null) {
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                }
            } else {
                // no response: once the retries run out, broadcast zeroed readings
                if (pendingRetries>0) {
                    // Trace from 3: failures one to three count down to 0, and the fourth refills
                    // to 3 and broadcasts zeros; successful reads do not refill the counter.
                    pendingRetries--;
                } else {
                    pendingRetries=maxRetries;
                    try {
                        Map<String, Object> zeroReadings = new HashMap<String, Object>(currentRequest.tagIds.length);
                        for (int i=0; i<currentRequest.tagIds.length; i++) {
                            Reading reading = new Reading();
                            reading.a = 0;
                            zeroReadings.put(String.valueOf(currentRequest.tagIds[i]), reading);
                        }
                        
                        // Gson turns the map into an object keyed by tag id; tags 5 and 7 give
                        // {"5":{"a":0},"7":{"a":0}} in map order.
                        json = jsonEncoder.toJson(zeroReadings);
                        
                        Intent intent = new Intent("org.renvimex.background.broadcastReceiverSVG")
                                .putExtra("msg", "refreshTags")
                                .putExtra("data", json);
                        
                        if (currentRequest.tagIds.length > 0 && intent!=null) {
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (NullPointerException e) {
        
        }
    }
    
    /**
     * Fetches the alarm list for the current alarmSequence and broadcasts it; a failed or error
     * reply becomes the empty list {"d":[]}, so receivers still get an update.
     */
    private void broadcastAlarms() {
        String request = RequestUrls.buildSeverityUrl(this.alarmSequence);
        String json = httpClient.send(request);
        json = checkError(json);
        if (json==null) {
            json="{\"d\":[]}";
        }
        Intent intent = new Intent("org.renvimex.background.broadcastReceiverAlarmsWEB")
                .putExtra("msg", "refreshAlarms")
                .putExtra("data", json);
        sendBroadcast(intent);
    }
    
    /**
     * Runs a command URL. Set-value commands, t=1, are queued for HistoryThread and answered at
     * once with a fixed reply; everything else is sent synchronously on httpClient and its raw
     * reply returned. Null or empty input returns null.
     */
    public String requestCommand(String url) {
        String response = null;
        
        if (url!=null && url.isEmpty()==false) {
            Boolean setValue = false;
            try {
                // Only the first t= parameter counts, and non-digits are stripped before parsing.
                // Example: t=1&i=4 gives 1 and is queued, t=12 gives 12 and is sent directly, and
                // a parse failure falls back to a direct send.
                String parts[] = url.split("&");
                for (int i=0; i<parts.length; i++) {
                    String item = parts[i];
                    if (item.startsWith("t=")) {
                        item = item.replaceAll("[^\\d]", "");
                        int function = Integer.parseInt(item);
                        if (function==1) {
                            setValue=true;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
            
            if (setValue==true) {
                logThread.enqueue(url);
                response = "{\"r\":1,\"s\":1,\"msg\":\"Status unknown due to android implementation\"}";
            } else {
                response = this.httpClient.send(url);
            }
        }
        return response;
    }
    
    /**
     * Creates the read, history and callback threads on first use, and the last two start
     * themselves when constructed. shutdown nulls the fields, so a later call builds fresh Thread
     * objects.
     */
    public void startReadLoop() {
        if (readThread==null) {
            readThread = new Thread(new ReadTask(this), "Read");
        }
        if (this.logThread==null) {
            this.logThread = new HistoryThread(this);
        }
        if (this.callbackThread==null) {
            this.callbackThread = new CallbackThread(this);
        }
        if (readThread.isAlive() == false) {
            // Cleared before start so a loop ended earlier by shutdown can run again.
            stopRequested = false;
            readThread.start();
        }
    }
    
    /**
     * Refreshes the alarm summary at most once per second, reusing the last counts in between, and
     * broadcasts it on every call. The data is empty when alarms are disabled, "ERR" when offline,
     * and otherwise active/acknowledged, e.g. "3/1".
     */
    public void pollAlarmStatus() {
        String info="";
        if (MyApplication.settings.isAlarmsEnabled()) {
            long now = System.currentTimeMillis();
            if (now - this.lastPollTime >= 1000) {
                this.lastPollTime = now;
                
                String request = RequestUrls.buildProjectUrl();
                String json = httpClient.send(request);
                
                // proveri errore
                json = checkError(json);
                
                if (json == null) {
                    this.online = false;
                } else {
                    this.online = true;
                    try {
                        JSONObject o = new JSONObject(json);
                        this.ackCount = (Integer) o.get("ack");
                        this.activeCount = (Integer) o.get("act");
                        
                        // The Integer fields compare numerically here because the int side forces
                        // unboxing.
                        if (this.lastActive != this.activeCount || this.lastAck != this.ackCount) {
                            this.lastActive = this.activeCount;
                            this.lastAck = this.ackCount;
                            
                            // Unacknowledged alarms get the major icon. Example: act 3 and ack 1
                            // give "3/1 Alarms" with the major icon, while act 2 and ack 2 use the
                            // normal one.
                            if (this.ackCount != this.activeCount) {
                                notifyAlarm(this.activeCount + "/" + this.ackCount + " Alarms",
                                        "Active/Acknowledged", true, false);
                            } else {
                                notifyAlarm(this.activeCount + "/" + this.ackCount + " Alarms",
                                        "Active/Acknowledged", false, false);
                            }
                        }
                    } catch (JSONException e) {
                        this.online = false;
                    }
                }
            }
            if (this.online==false) {
                info="ERR";
            } else {
                info=this.activeCount + "/" + this.ackCount;
            }
        }
        
        try {
            Intent intent = new Intent("org.renvimex.background.broadcastReceiverAlarmStatus")
                    .putExtra("msg", "alarmStatus")
                    .putExtra("data", info);
            sendBroadcast(intent);
        } catch (Exception ex) {
        
        }
        
    }
    
    /**
     * One read cycle: the alarm summary first, then tags when a request is set, otherwise the
     * alarm list in alarms mode; with neither, the period falls back to 1000 ms.
     */
    public void poll() {
        if (this.paused==false) {
            this.pollAlarmStatus();
            if (currentRequest!=null) {
                broadcastTags();
            } else if (alarmsMode) {
                broadcastAlarms();
            } else {
                readIntervalMs = 1000;
            }
        }
    }
    
    /**
     * Stops the three Java worker threads and waits for all of them, checking every 200 ms, before
     * closing the connections they send through. Expects startReadLoop to have created all three
     * threads.
     */
    public void shutdown() {
        this.stopRequested = true;
        this.callbackThread.requestStop();
        this.logThread.requestStop();
        while (this.readThread.isAlive()==true || this.logThread.isAlive()==true || this.callbackThread.isAlive()==true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        this.readThread=null;
        this.logThread=null;
        this.callbackThread=null;
        if (this.httpClient!=null) {
            this.httpClient.close();
        }
        if (this.secureClient!=null) {
            this.secureClient.close();
        }
    }
    
    
    
    /**
     * Starts the native stack thread if it is not alive, then history logging.
     */
    public void startStacks() {
        if (this.stackThread==null) {
            this.stackThread = new Thread(new StackTask(this), "Stack");
        }
        if (this.stackThread!=null && this.stackThread.isAlive()==false) {
            this.stackThread.start();
        }
        this.startHistolog();
    }

    public void startHistolog() {
        if (this.histologThread==null) {
            this.histologThread = new Thread(new HistologStartTask(this), "HistoLogStack");
        }
        if (this.histologThread.isAlive()==false) {
            this.histologThread.start();
        }
    }
    
    /**
     * Switches poll to reading tags and sets the read period; synchronized with clearRequest.
     */
    public synchronized void setCurrentRequest(TagRequest request, String sessionKey, int minUpdateMs) {
        this.currentRequest = request;
        this.alarmsMode = false;
        this.readIntervalMs=minUpdateMs;
        this.sessionKey = sessionKey;
    }
    
    /**
     * Asks the native stack to stop, then waits up to 100 checks of 200 ms, 20 seconds in all,
     * before interrupting its thread; history logging and reading are stopped afterwards.
     */
    public void stopThreads() {
        if (this.stackThread!=null && this.stackThread.isAlive()==true) {
            NativeLib.stopStack();
        }
        int terminationRetry = 100;
        while (this.stackThread!=null && this.stackThread.isAlive()==true && terminationRetry>0) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            terminationRetry--;
        }
        if (terminationRetry<=0) {
            this.stackThread.interrupt();
        }
        this.stackThread=null;
        NativeLib.histologStop();
        NativeLib.historeadStop();
    }
    
    /**
     * Clearing currentRequest is what lets poll reach the alarm-list branch.
     */
    public void setAlarmMode(boolean alarmsMode, int readInterval) {
        this.currentRequest = null;
        this.alarmsMode = alarmsMode;
        this.readIntervalMs=readInterval;
    }
    
    /**
     * Stops native history reading and starts it again with the current settings.
     */
    public void restartHistoread() {
        NativeLib.historeadStop();
        this.startHistoread();
    }
    
    /**
     * Queues a request for the plain connection; with no callback thread, err is reported at once
     * on the caller's thread.
     */
    public void queueResponse(ResponseCallback callback, String request, String callbackKey) {
        if (callbackThread!=null) {
            this.callbackThread.enqueue(callback, false, request, callbackKey);
        } else {
            callback.err(callbackKey);
        }
    }
    
    /**
     * Same as queueResponse, but marks the entry for the secure connection.
     */
    public void queueResponseAsync(ResponseCallback callback, String request, String callbackKey) {
        if (callbackThread!=null) {
            this.callbackThread.enqueue(callback, true, request, callbackKey);
        } else {
            callback.err(callbackKey);
        }
    }
    
    /**
     * Synchronous send on the secure connection that blocks the calling thread.
     */
    public String request(String url) {
        return this.secureClient.send(url);
    }
    
    public synchronized void clearRequest() {
        this.currentRequest = null;
    }
    
    public void setCursorPosition(int position) {
        this.alarmSequence = position;
    }
    
    /**
     * Each acknowledgement gets its own short-lived thread, so the caller does not wait for the
     * request.
     */
    public void ackAlarm(int id) {
        AckAlarmTask ackTask = new AckAlarmTask(this, id);
        Thread t = new Thread(ackTask, "AckAlarm");
        t.start();
    }

    /**
     * Bound clients get a PlcBinder, whose getService returns this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    /**
     * The native stack and history logging start before the read loop and its worker threads.
     */
    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String license = NativeLib.getID(this);
        this.startStacks();
        this.startReadLoop();
        super.onCreate();
    }
    
    /**
     * The Java threads stop before native shutdown; started is reset so the next onStartCommand
     * shows the toast and status notification again.
     */
    @Override
    public void onDestroy() {
        Toast.makeText(this, this.getText(R.string.servicePLCOffline),
                Toast.LENGTH_SHORT).show();
        this.shutdown();
        this.stopThreads();
        started=false;
        notificationManager.cancelAll();
        super.onDestroy();
    }
    
    /**
     * The toast and status notification appear only on the first start command after creation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (started==false) {
            Toast.makeText(this, this.getText(R.string.servicePLCOnline),
                    Toast.LENGTH_SHORT).show();
            notifyStatus(this.getText(R.string.servicePLCStart));
        }
        started=true;
        // START_STICKY is 1 and START_REDELIVER_INTENT is 3, so the OR yields
        // START_REDELIVER_INTENT.
        return Service.START_REDELIVER_INTENT | Service.START_STICKY;
    }
    
}
