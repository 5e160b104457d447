/*
 * Runnable that carries one script string and passes it to ActivityWebInterface.injectJS when the
 * UI thread runs it.
 */
package org.renvimex;

class InjectJsTask implements Runnable {
    final ActivityWebInterface owner;
    final String js;

    InjectJsTask(ActivityWebInterface owner, String js) {
        this.owner = owner;
        this.js = js;
    }


    @Override
    public void run() {
        owner.injectJS(js);
    }
}
