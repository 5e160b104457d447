package org.renvimex;

import android.app.Activity;

// Runs a task on the UI thread and blocks the calling thread until notified.
public class UiThreadWaiter {
    private Activity activity;
    private Runnable task;
    UiCallback callback;
    // Set by UiThreadNotifier once the callback has run.
    boolean done;

    public UiThreadWaiter(Activity activity_, UiCallback callback_) {
        this.activity = activity_;
        this.callback = callback_;

        task = new UiThreadNotifier(this);
    }

    public void runAndWait() {
        // The lock is held before posting, so the UI thread cannot notify until this thread is
        // already waiting.
        synchronized(task) {
            activity.runOnUiThread(task);
            // Waits until the task has run: not at all when runOnUiThread ran it at once, and
            // again after a spurious wakeup or an interrupt.
            while (!done) {
                try {
                    task.wait(); // wait for completion in UiThreadNotifier.run()
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
