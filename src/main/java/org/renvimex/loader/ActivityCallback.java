package org.renvimex.loader;

/**
 * Callback of the idle timer
 */
public interface ActivityCallback {

    /**
     * The method notifies the callback on timeout
     */
    void onTimeout();
}
