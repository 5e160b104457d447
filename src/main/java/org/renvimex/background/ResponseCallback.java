package org.renvimex.background;

public interface ResponseCallback {
    
    void ok(String request, String response);
    
    void err(String request);
    
}
