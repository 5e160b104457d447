/*
 * Worker thread that serializes queued requests for PLC and reports each outcome to a
 * ResponseCallback. Callers enqueue under the object's lock, and the loop takes the next fresh
 * entry under the same lock, then sends it outside the lock so enqueueing does not wait on the
 * network. Entries queued more than 20 seconds earlier, and entries whose chosen connection is
 * null, get err instead of a request. The thread starts itself in the constructor and ends once
 * requestStop has been called and the current pass has finished.
 */
package org.renvimex.background;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class CallbackThread extends Thread {
    
    final PLC plc;
    
    Queue<PendingCallback> pending = new LinkedList<PendingCallback>();
    /**
     * Checked only at the top of each pass, so a request already taken still completes and gets
     * its callback.
     */
    protected boolean stopped = false;
    
    CallbackThread(PLC plc) {
        this.plc = plc;
        this.start();
    }
    
    public void requestStop() {
        this.stopped = true;
    }
    
    /**
     * Stamps the entry with the current time, which the age check in run compares against.
     */
    public synchronized void enqueue(ResponseCallback callback, boolean useSecureClient, String request, String callbackKey) {
        this.pending.add(new PendingCallback(this, callback, useSecureClient, request, callbackKey, Calendar.getInstance()));
    }
    
    public void run() {
        while (this.stopped==false) {
            boolean idle = false;
            Boolean useSecureClient = false;
            String request = null;
            String callbackKey = null;
            ResponseCallback callback = null;
            
            synchronized (this) {
                if (this.pending.isEmpty() == false) {
                    Calendar deadline = Calendar.getInstance();
                    
                    Boolean searching = true;
                    // Stale entries are failed one by one until a fresh one is found or the queue
                    // runs dry. Example: queued at 1000 ms and checked at 25000 ms, 1000 is below
                    // 5000, so err is called.
                    while (searching == true && this.pending.isEmpty()==false) {
                        PendingCallback entry = this.pending.poll();
                        // entries older than 20 seconds are failed instead of sent
                        if (entry.queuedAt.getTimeInMillis() >= deadline.getTimeInMillis()-20000) {
                            searching = false;
                            request = entry.input;
                            callbackKey = entry.callbackKey;
                            useSecureClient = entry.useSecureClient;
                            callback = entry.callback;
                        } else {
                            entry.callback.err(entry.callbackKey);
                        }
                    }
                } else {
                    // idle is only set when the queue was empty at the start of the pass; if every
                    // entry was stale, the loop checks again at once without sleeping.
                    idle = true;
                }
            }
            
            // request stays null when the pass found no fresh entry.
            if (request != null) {
                if (useSecureClient) {
                    if (this.plc.secureClient!=null) {
                        String response = this.plc.secureClient.send(request);
                        callback.ok(callbackKey, response);
                    } else {
                        callback.err(callbackKey);
                    }
                } else {
                    if (this.plc.httpClient != null) {
                        String response = this.plc.httpClient.send(request);
                        callback.ok(callbackKey, response);
                    } else {
                        callback.err(callbackKey);
                    }
                }
            }
            // The short sleep keeps an empty loop from spinning.
            if (idle) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }
    
}
