/*
 * Receives calls from page scripts in the WebView and turns them into dialogs, data requests,
 * navigation, sound, login and app launches, and answers by building JavaScript calls such as
 * jQuery.getInitconf or jQuery.getPassword. Work that touches views is handed to the activity's UI
 * thread through small Runnable tasks that are given this listener. Where a task is not given a
 * value it needs, the value is first stored in a shared field, such as documentName and
 * documentIndex or the activity's lockedMode and displayMode. Dialog requests are split between
 * DialogController and HistoDialogs. Trend data comes from the JsInterface source, and queued
 * requests answer through a JsCallbackBridge.
 */
package org.renvimex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvimex.model.TagRequest;
import org.renvimex.background.ResponseCallback;
import org.renvimex.core.Login;
import org.renvimex.histomodule.noobfuscate.HistoDialogs;
import com.google.gson.Gson;

public class JsListener {
    /**
     * Used for toasts, for the package manager query and for starting other apps.
     */
    private Context context;
    svgActivity activity;
    WebView webView;
    protected DialogController dialogs;
    protected HistoDialogs histoDialogs;
    /**
     * Supplies the init config and component JSON, and runs online or historical trend loads.
     */
    protected JsInterface dataSource;
    /**
     * Set by showDocument just before OpenDocumentTask is posted, because that task is given only
     * this listener; a second call before the task runs overwrites both fields.
     */
    protected String documentName;
    protected int documentIndex;
    /**
     * Created once in the constructor and passed to both queue methods in LazyLoadFromStack.
     */
    protected ResponseCallback dataCallback;

    public JsListener(Context context, svgActivity activity, WebView webView, JsInterface dataSource) {
        this.context = context;
        this.activity = activity;
        this.webView = webView;
        dialogs = new DialogController(activity, webView, activity);
        this.dataSource = dataSource;
        // HistoDialogs gets an ActivityWebInterface that wraps this listener, so any script it
        // injects runs in this same WebView.
        histoDialogs=new HistoDialogs(activity,new ActivityWebInterface(this,activity));
        dataCallback = new JsCallbackBridge(this);
    }

    /**
     * Builds an explicit ACTION_MAIN launcher intent for one package and class name, with an
     * optional data URI and string extras.
     */
    private void startActivityIntent(String packageName, String className, HashMap<String, String> params, String data, Boolean newTask) {
        try {

            Intent launchIntent = null;
            // A null or empty data string leaves the intent without a data URI.
            if (data != null && !data.isEmpty()) {

                Uri dataUri = Uri.parse(data);
                launchIntent = new Intent(Intent.ACTION_MAIN, dataUri);
            } else {
                launchIntent = new Intent(Intent.ACTION_MAIN);
            }
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName(packageName, className));
            if (newTask) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Set set = params.entrySet();
            // Get an iterator
            Iterator i = set.iterator();
            // Pass parameters as intent extras
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                launchIntent.putExtra((String) me.getKey(), (String) me.getValue());
            }
            // Any failure is swallowed, including ActivityNotFoundException from startActivity, so
            // the page gets no signal when nothing was launched.
            context.startActivity(launchIntent);
        } catch (Exception ignored) {

        }

    }

    @android.webkit.JavascriptInterface
    private void evaluateJs(String js) {
        // Hands the string to a LoadUrlTask on the UI thread; callers pass a complete javascript:
        // URL.
        activity.runOnUiThread(new LoadUrlTask(this, js));
    }

    private void evaluateJsAndWait(String js) {
        // Only loadInitconf uses this UiThreadWaiter and LoadUrlCallback pair; every other script
        // goes through evaluateJs.
        new UiThreadWaiter(activity, new LoadUrlCallback(this, js)).runAndWait();
    }


    @JavascriptInterface
    public void LazyLoadFromStack(String path, String request, String callbackKey, int lazyLevel) {
        // A path equal to l.fcgi goes to queueResponse and every other path goes to
        // queueResponseAsync; both answer through dataCallback under callbackKey.
        if (path.compareTo("l.fcgi") == 0) {
            activity.plc.queueResponse(dataCallback, request, callbackKey);
        } else {
            activity.plc.queueResponseAsync(dataCallback, request, callbackKey);
        }
    }


    @JavascriptInterface
    protected void pushTrendData(String dta) {
        // dta is pasted in as source text, so it must already be a JavaScript expression such as a
        // JSON literal.
        evaluateJs("javascript:(function() {  " + "jQuery.getTrendData(" + dta + "); })()");
    }

    @JavascriptInterface
    public void showMultipleDialog(String title, String values) {

        // Turns an empty field between two separators into a single space; for example "T;;a"
        // becomes "T; ;a".
        values = values.replace(";;", "; ;");
        String[] l = values.split(";");
        // Only complete (result, name) pairs after the first element are listed.
        int count = (l.length - 1) / 2;
        String[] names = new String[count];
        String[] results = new String[count];
        values += " ";
        // For "T;r1;n1;r2;n2", l has 5 elements and count is 2, which gives names [n1, n2] and
        // results [r1, r2]; l[0] is skipped, and when l has an even length its last element is
        // left over.
        for (int i = 0; i < count; i++) {
            names[i] = l[2 + i * 2];
            results[i] = l[1 + i * 2];
        }

        dialogs.showListDialog(title, names, results);
    }

    @JavascriptInterface
    public void showDatalogConfigDialog(String table,String column) {

        Gson encoder = new Gson();
        // column must be a JSON array of integers, such as "[1,4]", which Gson decodes into cols.
        int[] cols=encoder.fromJson(column,int[].class);
        int val=-1;
        // The literal text "undefined" maps to -1; any other value is parsed as a decimal integer,
        // and Integer.valueOf throws NumberFormatException if it is not one.
        if(table.compareTo("undefined")==0){
            val=-1;
        }else{
            val=Integer.valueOf(table);
        }
        histoDialogs.showDatalogConfigDialog(val,cols);
    }
    @JavascriptInterface
    public void showConfigDialog(String text) {
        histoDialogs.showConfigDialog(text);
    }

    @JavascriptInterface
    public void closeDialog() {
        // Goes to DialogController; dialogs opened through HistoDialogs are not reached here.
        dialogs.dismissDialog();
    }

    @JavascriptInterface
    public void hideIsLoading() {
        dialogs.resetDialog();
    }

    public void injectJSThreadSafe(String value) {
        evaluateJs("javascript:(function() { " + value + " })()");
    }


    @JavascriptInterface
    public void loadInitconf() {
        // A null result sends nothing to the page; otherwise data is inserted unquoted as the
        // argument of jQuery.getInitconf.
        String data = dataSource.readInitConf();
        if (data != null) {
            evaluateJsAndWait("javascript:(function() {  " + "jQuery.getInitconf(" + data + "); })()");
        }
    }


    @JavascriptInterface
    public void loadTrendConfig(String varname) {
        // A null reply for varname means the page never receives a getTrendConfig call.
        String data = dataSource.getComponentJson(varname);
        if (data != null) {
            evaluateJs("javascript:(function() {  " + "jQuery.getTrendConfig(" + data + "); })()");
        }
    }

    @JavascriptInterface
    public void loadTrenddata(String args) {
        try {
            // A missing type or range key makes get throw JSONException, which is only logged.
            JSONObject json = new JSONObject(args);
            String type = json.get("type").toString(); // contains histo or online
            String range = json.get("range").toString(); // leading digits followed by a suffix
            try {
                String from = json.get("from").toString();
            } catch (JSONException j) {
                // optional field
            }
            String unit = "";
            String countDigits = "";
            int readType = 0;
            // Splits range at its first non-digit: everything before it goes to countDigits and
            // everything after it goes to unit, later digits included. For "24h", count is 24 and
            // unit is "h"; for "5min10", count is 5 and unit is "min10".
            for (int pos = 0; pos < range.length(); pos++) {
                String chr = range.substring(pos, pos + 1);
                if (readType == 0 && !chr.matches("^[0-9]$")) {
                    readType = 1;
                }
                switch (readType) {
                    case 0:
                        countDigits += chr;
                        break;
                    case 1:
                        unit += chr;
                        break;
                }
            }
            // A range without leading digits leaves countDigits empty, so Integer.valueOf throws
            // NumberFormatException, which the JSONException handler does not catch.
            int count = Integer.valueOf(countDigits);
            // Any type other than online or histo loads nothing.
            if (type.equals("online")) {

                dataSource.loadOnlineData(unit, count);
            } else if (type.equals("histo")) {

                dataSource.loadHistoData(unit, count);
            }
        } catch (JSONException ex) {
            Logger.getLogger(JsListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    @JavascriptInterface
    public void onChangeEnableWrite(boolean state) {
        // The flag is written before the task is posted, so applyWriteMode, which runs later on
        // the UI thread, sees the new value; enabling write means unlocking.
        activity.lockedMode = !state;
        activity.runOnUiThread(new EnableWriteTask(this));
    }

    @JavascriptInterface
    public void onGetData(String tags, String type, int refreshInterval) {
        // No update path is given, so the request's param and path are both null.
        onGetData(tags, type, refreshInterval, null);
    }

    @JavascriptInterface
    public void onGetData(String tags, String type, int refreshInterval, String updatePath) {
        String[] tg;
        int[] ntags;
        if (tags.length() > 0) {
            // tags is a semicolon list of decimal ids; for example "3;7;12" gives [3, 7, 12], and
            // a non-numeric field throws NumberFormatException.
            tags = tags.replace(";;", "; ;");
            tg = tags.split(";");
            ntags = new int[tg.length];
            int i = 0;
            for (String t : tg) {
                ntags[i] = Integer.valueOf(t);
                i++;
            }
        } else {
            // An empty string requests no tags instead of failing the parse.
            ntags = new int[0];
        }
        TagRequest config = new TagRequest();
        config.refreshInterval = refreshInterval;
        // The same updatePath fills both param and path.
        config.param = updatePath;
        config.path = updatePath;
        config.tagIds = ntags;
        activity.setViewInfo(config);
    }
    @JavascriptInterface
    public void onKeepAlive(){
        // Each call restarts the activity's polling.
        activity.restartPolling();
    }

    @JavascriptInterface
    public void onStopSound() {
        // Calls the page's global onStopSound function; it does not go through stopSound.
        evaluateJs("javascript:(function() {  " + "onStopSound(); })()");
    }


    @JavascriptInterface
    public void openExternalApp(String apk) {
        // The fields are: ignored, new-task flag, package prefix, data, then key and value pairs.
        // For "x;1;com.ex;;k;v", newTask is true, the prefix is "com.ex", data is empty so no URI
        // is set, and params holds k=v. split drops trailing empty strings, so a string that ends
        // at an empty data field has fewer than four elements and throws
        // ArrayIndexOutOfBoundsException.
        String[] components = apk.split(";");

        Boolean newTask = false;

        // Only the exact text "1" asks for a new task.
        if (components[1].equals("1")) {
            newTask = true;
        }
        String preString = components[2];
        String data = components[3];
        HashMap<String, String> params = new HashMap<>();
        if (components.length > 4) {

            // Fields from index 4 on are read as key and value pairs; a final key without a value
            // is dropped.
            for (int parameterIndex = 4; parameterIndex < components.length - 1; parameterIndex = parameterIndex + 2) {
                params.put(components[parameterIndex], components[parameterIndex + 1]);
            }
        }
        startApplication(preString, params, data, newTask);
    }

    @JavascriptInterface
    public void openNewTrend(String id) {
        activity.runOnUiThread(new OpenTrendTask(this, id));

    }

    @JavascriptInterface
    public void openNewView(String id) {
        // The id goes to the task, and the call returns to the script before the view opens.
        activity.runOnUiThread(new OpenViewTask(this, id));

    }

    @JavascriptInterface
    public void openNewViewPar(String id, String other) {

        activity.runOnUiThread(new OpenViewWithSubTask(this, id, other));

    }

    @JavascriptInterface
    public void openPreviousTrend() {
        // Reopening is delegated to the intent factory of activity.context and is not posted to
        // the UI thread.
        activity.context.getMyIntentFactory().reopenTrend();
    }

    @JavascriptInterface
    public void openPreviousView() {
        activity.context.getMyIntentFactory().reopenView();
    }

    @JavascriptInterface
    public void out(String text) {
        showToast(text);
    }

    @JavascriptInterface
    public boolean playSound(String soundName, int loopCount, int volumePercent) {
        // The activity's result goes straight back to the calling script.
        return activity.playSound(soundName, loopCount, volumePercent);
    }

    @JavascriptInterface
    public void reloadPage() {
        activity.runOnUiThread(new ReloadTask(this));

    }

    @JavascriptInterface
    public void sendLogin(String username, String password) {
        Gson encoder = new Gson();
        // The result of Login.login, the access level and the account name are packed into a
        // PendingState, which Gson turns into JSON for jQuery.getPassword.
        PendingState state = new PendingState(this);
        state.enabled = Login.login(username, password);
        state.code = Login.getAccessLevel();
        state.label = Login.getAccountName();
        // Gson leaves out null fields by default, so a null name would drop label from the JSON;
        // the empty string keeps the field present.
        if (state.label == null) state.label = "";
        evaluateJs("javascript:(function() {  " + "jQuery.getPassword(" + encoder.toJson(state) + "); })()");
    }

    @JavascriptInterface
    public void sendLogout() {
        Login.logout();
        // The reply is fixed: it always reports success, access level -1 and an empty login.
        evaluateJs("javascript:(function() {  " + "jQuery.getLogout({\"is_ok\":true,\"accesslvl\":-1,\"login\":\"\"}); })()");
    }

    @JavascriptInterface
    public void sendMsg(String msg) {
    }

    @JavascriptInterface
    public void setBgColor(String color) {
        activity.runOnUiThread(new SetBackgroundColorTask(this, color));

    }

    @JavascriptInterface
    public void setSubtitle(String text) {
    }


    @JavascriptInterface
    public void showCurrentTrendType(String trText) {

        // displayMode is stored on the activity first because ShowTrendTypeTask is given only this
        // listener.
        activity.displayMode = trText;
        activity.runOnUiThread(new ShowTrendTypeTask(this));

    }


    @JavascriptInterface
    public void showDateDialog(String endpoint) {
        // With no time given, the dialog starts at the current date and time.
        histoDialogs.showDateDialog(endpoint,Calendar.getInstance());
    }
    @JavascriptInterface
    public void showDateDialog(String endpoint,long time) {
        Calendar c=Calendar.getInstance();
        // time is read as milliseconds since the epoch.
        c.setTimeInMillis(time);
        histoDialogs.showDateDialog(endpoint,c);
    }

    @JavascriptInterface
    public void showDateDialog(String endpoint, String date) {
        // This overload goes to DialogController's date-time dialog instead of HistoDialogs.
        dialogs.showDateTimeDialog(endpoint, date);
    }

    @JavascriptInterface
    public void showDocument(String sourceName, int index) {
        documentName = sourceName;
        documentIndex = index;
        activity.runOnUiThread(new OpenDocumentTask(this));
    }

    @JavascriptInterface
    public void submitMemWriteLog(String newValue, String counterType, String var_value, String userName) {

    }

    @JavascriptInterface
    public void showIsLoading() {
        dialogs.showLoadingDialog();
    }

    @JavascriptInterface
    public void showPasswordDialog(String title, double minvalue, double maxvalue, int step) {
        dialogs.showPasswordDialog(title, minvalue, maxvalue, step);
    }

    @JavascriptInterface
    public void showPasswordStringDialog(String title, int minlen, int maxlen, String currentVal) {
        dialogs.showPasswordStringDialog(title, minlen, maxlen, currentVal);
    }
    @JavascriptInterface
    public void showSeverityDialog(int min_severity,int max_severity){
        histoDialogs.showSeverityDialog(min_severity,max_severity);
    }
    @JavascriptInterface
    public void showPromptDialog(String text) {
        dialogs.showPromptDialog(text);
    }

    @JavascriptInterface
    public void showSliderDialog(String title, double minvalue, double maxvalue, int step) {

        dialogs.showSliderDialog(title, minvalue, maxvalue, step);

    }


    @JavascriptInterface
    public void showTextDialog(String title, double minvalue, double maxvalue, int step) {
        // Maps to DialogController.showInfoDialog with the same arguments.
        dialogs.showInfoDialog(title, minvalue, maxvalue, step);
    }

    @JavascriptInterface
    public void showTextFilterDialog(String title,String tables, String available) {
        histoDialogs.showTextFilterDialog(title,tables,available);
    }

    @JavascriptInterface
    public void showTextStringDialog(String title, int minlen, int maxlen, String currentVal) {
        dialogs.showTextStringDialog(title, minlen, maxlen, currentVal);
    }

    @JavascriptInterface
    public void showToast(String text) {
        // Shows a short toast through the stored context; out() forwards here as well.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showTrendConfigDialog() {
    }


    @JavascriptInterface
    public void showTypePassword() {
        dialogs.showLoginDialog();
    }


    public void startApplication(String preString, HashMap<String, String> params, String data, Boolean newTask) {
        try {
            // Together with the launcher category, this selects every activity a home launcher
            // would list.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Any failure in the query or the loop is swallowed, and the method just returns.
            List pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

            // Launch the first activity whose package starts with the given prefix
            for (Object p : pkgAppsList) {
                ResolveInfo resolveInfo = (ResolveInfo) p;

                String pkgNam = resolveInfo.activityInfo.packageName;
                // Each package name checked is printed to standard output until one matches.
                System.out.println(pkgNam);
                // The match is on a package name prefix, so the first launcher activity in the
                // package manager's order whose package starts with preString is started; when
                // none match, nothing is launched.
                if (pkgNam.startsWith(preString)) {
                    startActivityIntent(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name, params, data, newTask);
                    break;
                }
            }
        } catch (Exception e) {
        }
        return;
    }


    @JavascriptInterface
    public boolean stopSound(String id) {
        // The activity's result goes straight back to the calling script.
        return activity.stopSound(id);
    }

}
