/*
 * Bridge for the trend screen. It injects script by wrapping it in a javascript: URL loaded on the
 * TrendActivity, adds alarm acknowledgement and exposes the timed date dialog to the page. Its
 * loadInitconf loads the script through loadPage directly instead of through injectJS.
 */
package org.renvimex.histomodule.noobfuscate;

import android.os.Build;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.util.Calendar;

import org.renvimex.UiThreadWaiter;
import org.renvimex.UiCallback;
import org.renvimex.app.MyApplication;
import org.renvimex.trend.TrendActivity;

public class webTrendInterface extends webHistoInterface implements webInterface {

    TrendActivity activity;

    public webTrendInterface(TrendActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void injectJS(String js) {
        // Wrapping the script in an immediately called function keeps its variables out of the
        // page's global scope.
        this.activity.loadPage("javascript:(function() {  " + js + " })()");
    }

    private String clearSelectionScript = "try { window.getSelection().empty(); } catch(err) {}";

    @Override
    public void injectJSThreadSafe(String js) {

        // On KitKat and later, any text selection is cleared before the script runs, and the try
        // block swallows failures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            js = clearSelectionScript + " " + js;
        }

        // Goes through the UI thread, so this is the variant for callers on bridge or service
        // threads.
        this.activity.loadPageOnUiThread("javascript:(function() {  " + js + " })()");
    }

    @JavascriptInterface
    public void ackAlm(int id) {
        // Forwards the id unchecked, so plc must already be connected.
        this.activity.plc.ackAlarm(id);
    }

    @Override
    @JavascriptInterface
    public void showDateDialog(String title, long unixMillis) {

        Calendar val = Calendar.getInstance();
        val.setTimeInMillis(unixMillis);

        dialogs.showDateDialog(title, val);
    }

    @Override
    @JavascriptInterface
    public void loadInitconf() {

        File overrideDir = MyApplication.settings.getOverrideDir();

        final String initconf = this.loadFile(new File(overrideDir, "init.conf"));
        if (initconf != null) {
            new UiThreadWaiter(this.activity, new UiCallback() {
                @Override
                public void onRunOnUIThread() {
                    activity.loadPage("javascript:(function() {  jQuery.getInitconf(" + initconf + "); })()");
                }
            }).runAndWait();
        }

    }

    @JavascriptInterface
    public String getHrefConf() {
        // Pages always get an empty configuration string.
        return "";
    }
}
