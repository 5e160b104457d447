package org.renvimex;

/**
 * Runs the waiter's callback on the UI thread, then wakes the thread waiting in runAndWait.
 */
class UiThreadNotifier implements Runnable {

    final UiThreadWaiter waiter;

    UiThreadNotifier(UiThreadWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        waiter.callback.onRunOnUIThread();
        synchronized (this) {
            waiter.done = true;
            this.notify();
        }
    }
}
