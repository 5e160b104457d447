/*
 * Outcome of a queued request: ok receives the reply, while err gets only the key when the request
 * expired or could not be sent.
 */
package org.renvimex.background;

public interface ResponseCallback {
    
    void ok(String callbackKey, String response);
    
    void err(String callbackKey);
    
}
