/*
 * Base screen that shows a history table page in an SvgView and links it to the PLC background
 * service. loadTable fills placeholders in a raw HTML template and loads it. HistoWebViewClient
 * then serves the page's resources and data requests, reading plc and serviceBound, which
 * HistoServiceConnection sets. onResume starts an idle timer, enables JavaScript and binds the
 * service, and onPause stops the timer, disables JavaScript and unbinds. Page keep-alive calls
 * feed the timer through restartPolling, and its timeout callback in RestartListener relaunches
 * the activity.
 */
package org.renvimex.histomodule;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import org.renvimex.BaseActivity;
import org.renvimex.R;
import org.renvimex.background.PLC;
import org.renvimex.core.Login;
import org.renvimex.histomodule.noobfuscate.webHistoInterface;
import org.renvimex.util.ResourceReader;
import org.renvimex.views.SvgView;
import org.renvimex.loader.IdleTimer;

public abstract class HistoActivity extends BaseActivity {

    protected HistoActivity hostActivity;
    public SvgView webView;
    protected webHistoInterface historyInterface;
    protected IdleTimer pollingThread;
    protected boolean pageLoaded = false;
    public PLC plc;
    protected boolean serviceBound = false;
    /**
     * One connection object per activity, so the bind in onResume and the unbind in onPause refer
     * to the same binding.
     */
    protected ServiceConnection serviceConnection = new HistoServiceConnection(this);

    /**
     * Value put in place of the table type placeholder in loadTable, so each subclass chooses
     * which table the template shows.
     */
    protected abstract String getTableType();

    /**
     * Does nothing once releaseWebView has cleared the view.
     */
    public void loadPage(String url) {
        if (webView != null)
            webView.loadUrl(url);
    }

    /**
     * Calls ResetCaches on the page's objelement. The try/catch inside the script swallows errors,
     * for example when objelement is not defined yet.
     */
    public void resetJsCaches() {
        loadPage("javascript:(function() {  "
                + "try{objelement.ResetCaches.call(objelement);}catch(e){}"
                + " })()");
    }

    /**
     * WebView calls must run on the UI thread, so callers on other threads, such as JavaScript
     * bridge methods, load URLs through this method.
     */
    public void loadPageOnUiThread(final String url) {
        runOnUiThread(new LoadPageRunnable(this, url));
    }

    public HistoWebViewClient webViewClient = null;
    Gson jsonMapper = new Gson();

    /**
     * Hook for subclasses to rewrite the filled template before it loads. The default returns it
     * unchanged.
     */
    protected String processHtml(String html) {
        return html;
    }

    /**
     * Called on page keep-alive. It only feeds the watchdog and does not shut the thread down.
     */
    public void restartPolling() {
        if (pollingThread != null) {
            pollingThread.touch();
        }
    }

    public void loadTable() {
        
       // String.replace substitutes every occurrence of each placeholder, not just the first.
       String html = ResourceReader.readRawResource(this, R.raw.showtable);
        html = html.replace("{#AST#TABLE_TYPE}", getTableType());
        html = html.replace("{#AST#USRID}", String.valueOf(Login.getAccountIndex()));
        String language = this.getLanguageString();
        // The language is inserted twice. The script placeholder gets the Gson-encoded form, so en
        // becomes the quoted literal "en". The other placeholder gets the raw text.
        html = html.replace("{#RENVIMEX_TPL#LANGUAGE_FORJS}",
                this.jsonMapper.toJson(language));
        html = html.replace("{#RENVIMEX_TPL#LANGUAGE}", language);
        // Relative links in the template resolve against this android_res base, and
        // shouldInterceptRequest in the web client then answers them.
        webView.loadDataWithBaseURL("file:///android_res/raw/table.html",
                processHtml(html), "text/html", "UTF8", null);
    }

    /**
     * Clears history and cache, blanks the page and drops the references to the view and its
     * helpers. Later calls do nothing because webView is null by then.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView = null;
            hostActivity = null;
            historyInterface = null;
            webViewClient = null;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The web view is released before the base class tears the activity down.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The timer is thrown away rather than paused, and onResume builds a new one.
        if (pollingThread != null) {
            this.pollingThread.stopTimer();
            this.pollingThread = null;
        }
        // Errors here, for example when the view was already released, are ignored so that the
        // unbind below still runs.
        try {
            webView.getSettings().setJavaScriptEnabled(false);
        } catch(Exception ex) {
            
        }
        try {
            // The binding of onResume stays until unbound, also while the connection callback is
            // still to come or after the service disconnected. Unbind failures are ignored. The
            // flag is cleared only after a successful unbind.
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        } catch(Exception ex) {
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Precondition: the menu holds at least two items, otherwise getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    public void onResume() {
        // Each resume gets a fresh timer, with RestartListener as its timeout callback.
        this.pollingThread = new IdleTimer(new RestartListener(this));
        this.pollingThread.start();
        webView.getSettings().setJavaScriptEnabled(true);
        // This runs after JavaScript is enabled again, because the reset is sent as a javascript:
        // URL.
        resetJsCaches();
        // Skipped while serviceBound is still set, which happens when the unbind in onPause failed
        // or never ran.
        if (!this.serviceBound) {
            this.bindService(new Intent(this, PLC.class),
                    this.serviceConnection, Context.BIND_AUTO_CREATE);
        }

        super.onResume();
    }
}
