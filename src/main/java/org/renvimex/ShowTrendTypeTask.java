/*
 * Runnable that JsListener.showCurrentTrendType hands to runOnUiThread; it calls the activity's
 * showTrendType.
 */
package org.renvimex;

class ShowTrendTypeTask implements Runnable {
    final JsListener owner;

    ShowTrendTypeTask(JsListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showTrendType();
    }
}
