package org.renvimex.loader;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renvimex.svgActivity;

/**
 * Idle Timer
 */
public class IdleTimer extends Thread {

    ActivityCallback cb;
    /**
     * Idle limit in milliseconds. With 20000, the callback fires after more than 20 seconds pass
     * without touch().
     */
    long timeoutMillis = 20000;
    long lastActivity;
    boolean running;

    /**
     * The method constructs the Idle Timer
     * @param cb The callback notified on timeout
     */
    public IdleTimer(ActivityCallback cb) {
        this.cb = cb;
        this.running = true;
        // The clock starts here, so the first timeout counts from construction even if touch() is
        // never called.
        touch();
    }

    /**
     * The method stops the timer
     */
    public synchronized void stopTimer() {
        this.running = false;
        // Wakes run() from its one-second wait so the loop ends without sitting out the rest of
        // the interval.
        this.notify();
    }

    /**
     * The method checks whether the timer is run
     * @return The corresponding boolean value
     */
    public synchronized boolean isRunning() { return this.running; }

    /**
     * The method fires timer task timeout
     */
    public void fireTimeout() {
        // When called from run(), the callback executes on the timer thread, not on the caller's
        // thread.
        cb.onTimeout();
    }

    /**
     * The method retrieves the last activity time
     * @return The corresponding long value
     */
    protected synchronized long getLastActivity() {
        return lastActivity;
    }

    /**
     * The method updates the last activity
     */
    public synchronized void touch() {
        lastActivity = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * This is the main method for the idle timer
     */
    @Override
    public void run() {
        // The loop polls once a second. The callback fires at most once because stopTimer follows
        // it.
        while(isRunning()) {
            long now = Calendar.getInstance().getTimeInMillis();
            long last = this.getLastActivity();
            // The test is strictly greater, so exactly 20000 ms idle does not fire yet. Firing can
            // lag the limit by up to about one poll interval.
            if (now - last > this.timeoutMillis) {
                this.fireTimeout();
                stopTimer();
            }

            try {
                synchronized (this) {
                    this.wait(1000);
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
