package org.renvimex.background;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class CallbackThread extends Thread {
    
    final PLC plc;
    
    Queue<PendingCallback> pending = new LinkedList<PendingCallback>();
    protected boolean stopped = false;
    
    CallbackThread(PLC plc) {
        this.plc = plc;
        this.start();
    }
    
    public void requestStop() {
        this.stopped = true;
    }
    
    public synchronized void enqueue(ResponseCallback callback, boolean alarm, String request, String fallback) {
        this.pending.add(new PendingCallback(this, callback, alarm, request, fallback, Calendar.getInstance()));
    }
    
    public void run() {
        while (this.stopped==false) {
            boolean idle = false;
            Boolean remote = false;
            String request = null;
            String fallbackMessage = null;
            ResponseCallback callback = null;
            
            synchronized (this) {
                if (this.pending.isEmpty() == false) {
                    Calendar deadline = Calendar.getInstance();
                    
                    Boolean searching = true;
                    while (searching == true && this.pending.isEmpty()==false) {
                        PendingCallback entry = this.pending.poll();
                        // entries older than 20 seconds are failed instead of sent
                        if (entry.queuedAt.getTimeInMillis() >= deadline.getTimeInMillis()-20000) {
                            searching = false;
                            request = entry.input;
                            fallbackMessage = entry.fallbackMessage;
                            remote = entry.alarm;
                            callback = entry.callback;
                        } else {
                            entry.callback.err(entry.fallbackMessage);
                        }
                    }
                } else {
                    idle = true;
                }
            }
            
            if (request != null) {
                if (remote) {
                    if (this.plc.secureClient!=null) {
                        String response = this.plc.secureClient.send(request);
                        callback.ok(fallbackMessage, response);
                    } else {
                        callback.err(fallbackMessage);
                    }
                } else {
                    if (this.plc.httpClient != null) {
                        String response = this.plc.httpClient.send(request);
                        callback.ok(fallbackMessage, response);
                    } else {
                        callback.err(fallbackMessage);
                    }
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
