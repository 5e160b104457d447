package org.renvimex.background;

import java.util.Calendar;

class PendingCallback {
    
    final CallbackThread owner;
    
    ResponseCallback callback;
    
    public boolean alarm;
    public String input;
    public String fallbackMessage;
    public Calendar queuedAt;
    
    PendingCallback(CallbackThread owner, ResponseCallback callback, boolean alarm, String input,
                    String fallbackMessage, Calendar queuedAt) {
        this.owner = owner;
        this.callback = callback;
        this.alarm = alarm;
        this.input = input;
        this.fallbackMessage = fallbackMessage;
        this.queuedAt = queuedAt;
    }
    
}
