/*
 * Runs script in the JsListener's WebView for webInterface users: injectJS wraps the text in a
 * self-invoking function loaded as a javascript: URL, and injectJSThreadSafe posts that call to
 * the UI thread through InjectJsTask.
 */
package org.renvimex;

import org.renvimex.histomodule.noobfuscate.webInterface;

class ActivityWebInterface implements webInterface {
    final JsListener owner;
    final svgActivity activity;

    ActivityWebInterface(JsListener jsListener, svgActivity activity) {
        owner = jsListener;
        this.activity = activity;
    }

    @Override
    public void injectJS(String js) {
        owner.webView.loadUrl("javascript:(function() {  " + js + "})();");
    }

    @Override
    public void injectJSThreadSafe(String js) {
        activity.runOnUiThread(new InjectJsTask(this, js));
    }
}
