/*
 * JavaScript bridge for history pages. The page calls its @JavascriptInterface methods to open
 * native dialogs through HistoDialogs, set the subtitle, load init.conf, keep the idle timer alive
 * and queue data requests on the PLC service. Queued answers come back through responseCallback,
 * which calls the named window callback's success or error and then removes it. Subclasses decide
 * how script is injected by implementing injectJS and injectJSThreadSafe.
 */
package org.renvimex.histomodule.noobfuscate;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvimex.UiThreadWaiter;
import org.renvimex.UiCallback;
import org.renvimex.app.MyApplication;
import org.renvimex.background.ResponseCallback;
import org.renvimex.histomodule.HistoActivity;

public abstract class webHistoInterface implements webInterface {

    protected HistoActivity mContext;

    @JavascriptInterface
    public void showTrendConfigDialog(String data) {
        // These defaults stay when data is not valid JSON or lacks a key, and keys read before a
        // failure keep their parsed values. For example, {"autoscale":false} gives false, 0.0 and
        // 100.0.
        boolean autoscale = true;
        double min = 0.0;
        double max = 100.0;
        try {
            JSONObject conf = new JSONObject(data);
            autoscale = conf.getBoolean("autoscale");
            min = conf.getDouble("min");
            max = conf.getDouble("max");
        } catch (JSONException ex) {
            Logger.getLogger(webHistoInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        dialogs.TrendConfigDialog(autoscale, min, max);
    }

    @JavascriptInterface
    public void showTextFilterDialog(String filterType, String filterText, String title) {
        dialogs.showTextFilterDialog(filterType, filterText, title);
    }

    @JavascriptInterface
    public void showIntervalDialog(String title, long interval) {
        dialogs.ShowIntervalDialog(title, interval);
    }

    // The page title is not taken over from the web content
    @JavascriptInterface
    public void setTitle(final String title) {
    }

    @JavascriptInterface
    public void setSubtitle(final String text) {
        // Bridge methods run on a background thread, so the subtitle change is posted to the UI
        // thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.setSubTitle(text);
            }
        });
    }

    @JavascriptInterface
    public void showDatalogConfigDialog(String id, String data) {
        // data must be a JSON array of integers. The literal id "undefined" maps to -1, and any
        // other id must parse as an int or this throws.
        int[] ids = new com.google.gson.Gson().fromJson(data, int[].class);
        dialogs.showDatalogConfigDialog(id.compareTo("undefined") == 0 ? -1 : Integer.parseInt(id), ids);
    }

    protected HistoDialogs dialogs;
    protected ResponseCallback responseCallback;

    @JavascriptInterface
    public void loadInitconf() {

        File overrideDir = MyApplication.settings.getOverrideDir();

        // A missing or unreadable init.conf gives null, and the page then gets no call.
        final String initconf = this.loadFile(new File(overrideDir, "init.conf"));
        if (initconf != null) {
            // The file text is inserted unquoted, so init.conf must hold a valid JavaScript
            // expression such as a JSON object.
            new UiThreadWaiter(this.mContext, new UiCallback() {
                @Override
                public void onRunOnUIThread() {
                    injectJS("javascript:(function() {  jQuery.getInitconf(" + initconf + "); })()");
                }
            }).runAndWait();
        }

    }

    @JavascriptInterface
    public void showDateDialog(String title) {

        // No time is passed in, so the dialog opens at the current date and time.
        Calendar val = Calendar.getInstance();

        dialogs.showDateDialog(title, val);
    }

    /**
     * Lines are joined without separators, so a file with lines a and b yields ab. A missing file
     * or any read error returns null.
     */
    @JavascriptInterface
    protected String loadFile(File file) {

        try {
            StringBuilder text = new StringBuilder();
            FileReader fileReader = new FileReader(file);
            BufferedReader br = new BufferedReader(fileReader);
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }

            fileReader.close();
            return text.toString();
        } catch (FileNotFoundException e1) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @JavascriptInterface
    public void showLimitDialog(int limit, int maxLimit) {
        dialogs.showLimitDialog(limit, maxLimit);
    }

    @JavascriptInterface
    public void onKeepAlive() {
        // Page heartbeat. Without these calls, the timer's timeout relaunches the activity through
        // RestartListener.
        this.mContext.restartPolling();
    }

    public void showDateDialog(String title, long unixMillis) {

        Calendar val = Calendar.getInstance();
        val.setTimeInMillis(unixMillis);

        dialogs.showDateDialog(title, val);
    }

    @JavascriptInterface
    public void showRangeDateDialog(String title, long unixMillisLower, long unixMillisUpper) {

        // Both bounds are passed on as given, and nothing here checks their order.
        Calendar valMin = Calendar.getInstance();
        valMin.setTimeInMillis(unixMillisLower);
        Calendar valMax = Calendar.getInstance();
        valMax.setTimeInMillis(unixMillisUpper);

        dialogs.showRangeDateDialog(title, valMin, valMax);
    }

    @JavascriptInterface
    public void showSeverityDialog(int maxSeverity, int severity) {

        dialogs.showSeverityDialog(maxSeverity, severity);
    }

    @JavascriptInterface
    public void showConfigDialog(String configJson) {
        dialogs.showConfigDialog(configJson);
    }

    
    
    public webHistoInterface(HistoActivity mContext) {
        this.mContext = mContext;
        // The dialogs are built with both the activity and this bridge.
        this.dialogs = new HistoDialogs(mContext, this);

        this.responseCallback = new ResponseCallback() {
            @Override
            public void ok(String callBack, String res) {
                // callBack names a global set up by the page, and res is inserted as raw script,
                // so res {"a":1} calls success({"a":1}). After success or error, the global is
                // deleted and set to undefined.
                String js = "window[\"" + callBack + "\"].success(" + res + "); delete window[\"" + callBack + "\"];window[\"" + callBack + "\"] = undefined;";
                injectJSThreadSafe(js);
            }

            @Override
            public void err(String callBack) {
                String js = "window[\"" + callBack + "\"].error(); delete window[\"" + callBack + "\"]; window[\"" + callBack + "\"] = undefined;";
                injectJSThreadSafe(js);
            }
        };
    }

    @JavascriptInterface
    public void showIsLoading() {
        dialogs.showLoadingDialog();
    }

    @JavascriptInterface
    public void hideIsLoading() {
        dialogs.hideLoadingDialog();
    }

    @JavascriptInterface
    public void LazyLoadFromStack(String requestUrl, String query, String callbackName, int reqId) {
        try {
            // An exact match on l.fcgi uses queueResponse, and every other URL uses
            // queueResponseAsync. Both pass the page's callback name on for responseCallback.
            if (requestUrl.compareTo("l.fcgi") == 0) {
                this.mContext.plc.queueResponse(responseCallback, query, callbackName);
            } else {
                this.mContext.plc.queueResponseAsync(responseCallback, query, callbackName);

            }
        } catch (Exception ex) {
            // Any failure is shown in a toast with the exception message.
            Toast.makeText(this.mContext, ex.getMessage(), 1000).show();
        }
    }

}
