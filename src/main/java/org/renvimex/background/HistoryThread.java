/*
 * Thread that sends queued write requests over PLC's tag connection one at a time in queue order.
 * enqueue and the dequeue step share the object's lock, while the network call runs outside it.
 * Requests older than 5 seconds are dropped without notice. A request whose reply is missing,
 * unparsable or lacks a success value of 1 is sent exactly once more, and that second reply is
 * ignored. The thread starts itself when constructed and ends after requestStop.
 */
package org.renvimex.background;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

class HistoryThread extends Thread {
    
    final PLC plc;
    
    Queue<HistoryEntry> pending = new LinkedList<HistoryEntry>();
    protected boolean stopped = false;
    
    HistoryThread(PLC plc) {
        this.plc = plc;
        this.start();
    }
    
    public void requestStop() {
        this.stopped = true;
    }
    
    public synchronized void enqueue(String request) {
        this.pending.add(new HistoryEntry(this, request, Calendar.getInstance()));
    }
    
    public void run() {
        while (this.stopped == false) {
            boolean idle = false;
            Boolean retry=false;
            String request=null;
            
            synchronized (this) {
                if (this.pending.isEmpty() == false) {
                    Calendar deadline = Calendar.getInstance();
                    
                    Boolean searching = true;
                    while (searching == true && this.pending.isEmpty()==false) {
                        HistoryEntry entry = this.pending.poll();
                        // entries older than 5 seconds are dropped
                        if (entry.queuedAt.getTimeInMillis() >= deadline.getTimeInMillis()-5000) {
                            searching = false;
                            request = entry.payload;
                        }
                    }
                } else {
                    // As in CallbackThread, idle is only set when the queue was empty at the start
                    // of the pass.
                    idle = true;
                }
            }
            
            if (request != null) {
                // send once more when the response is missing or not successful
                String response = this.plc.tagClient.send(request);
                retry=false;
                if (response==null || response.isEmpty()) {
                    retry=true;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "s" key throws JSONException, which also leads to a retry.
                        int success = (Integer) jsonObject.get("s");
                        if (success!=1) {
                            retry=true;
                        }
                    } catch (JSONException ex) {
                        retry=true;
                    }
                }
                // The retry's reply is not checked, so each request is sent at most twice.
                if (retry) {
                    this.plc.tagClient.send(request);
                }
            }
            if (idle) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
