/*
 * Holds one queued CallbackThread request: the callback and its key, the input to send, which
 * connection to use, and the time it was queued, which drives the 20-second expiry.
 */
package org.renvimex.background;

import java.util.Calendar;

class PendingCallback {
    
    final CallbackThread owner;
    
    ResponseCallback callback;
    
    /**
     * True selects PLC.secureClient and false selects PLC.httpClient.
     */
    public boolean useSecureClient;
    public String input;
    public String callbackKey;
    public Calendar queuedAt;
    
    PendingCallback(CallbackThread owner, ResponseCallback callback, boolean useSecureClient, String input,
                    String callbackKey, Calendar queuedAt) {
        this.owner = owner;
        this.callback = callback;
        this.useSecureClient = useSecureClient;
        this.input = input;
        this.callbackKey = callbackKey;
        this.queuedAt = queuedAt;
    }
    
}
