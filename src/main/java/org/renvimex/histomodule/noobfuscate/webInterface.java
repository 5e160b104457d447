/*
 * Lets the bridge run script in the page, either directly or from other threads.
 */
package org.renvimex.histomodule.noobfuscate;

public interface webInterface {

    public abstract void injectJS(String JSString);
    
    public abstract void injectJSThreadSafe(String JSString);
    
   
}
