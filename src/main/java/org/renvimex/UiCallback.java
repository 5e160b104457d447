/*
 * Declares one callback with no arguments and no result, named for running work on the UI thread.
 */
package org.renvimex;

public interface UiCallback {
    
    void onRunOnUIThread();
    
}
