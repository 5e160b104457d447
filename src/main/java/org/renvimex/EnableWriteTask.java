/*
 * Runnable that JsListener.onChangeEnableWrite hands to runOnUiThread; it calls the activity's
 * applyWriteMode.
 */
package org.renvimex;

class EnableWriteTask implements Runnable {
    final JsListener owner;

    EnableWriteTask(JsListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.applyWriteMode();
    }
}
