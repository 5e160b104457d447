/*
 * Shows a project view in a web view by filling an HTML template resource with the view name, all
 * view properties, the logged-in user, access levels, the write flag, the language and scaling
 * values, then loading it with the project's web root as base URL. For a view with tag ids,
 * loadView builds a tag request that setViewInfo hands to the PLC service while it is bound. Data
 * reaches the page through callJqueryGetData once a view has loaded. The activity also plays mp3
 * sounds from the web root and builds its options menu from the data model. onPause stops polling,
 * disables JavaScript, clears the PLC request, unregisters the receiver and unbinds.
 */
package org.renvimex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.Gson;
import org.renvimex.app.MyApplication;
import org.renvimex.background.PLC;
import org.renvimex.background.RefreshTagsReceiver;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;
import org.renvimex.loader.IdleTimer;
import org.renvimex.util.ResourceReader;
import org.renvimex.views.SvgView;

public class svgActivity extends BaseActivity {

    private SvgWebViewClient webClient;
    protected String viewMode;
    protected SvgView webView;
    protected String initParam;

    /**
     * Last tag request handed over; setViewInfo compares new requests against it with equals.
     */
    protected org.renvimex.model.TagRequest viewInfo;
    protected PLC plc;
    protected Intent plcIntent;
    protected IdleTimer pollingThread;
    protected JsListener jsBridge;
    protected TrendDataSource dataProvider;
    protected ImageView onlineView;
    protected ImageView histoView;
    public String displayMode;
    protected boolean loaded = false;
    /**
     * Poll interval in milliseconds; loadView replaces it with half the view's order value, or 500
     * when the view is unknown.
     */
    int refreshInterval = 1000;
    String viewName;
    /**
     * Name exactly as given to playSound, before ".mp3" is appended; null while nothing plays.
     * stopSound acts only on a matching name.
     */
    String currentSound = null;
    MediaPlayer mediaPlayer;
    int soundStatus = 0;
    int soundLoop = 1;
    float volume;
    /**
     * True while writing is off; initWebView sets it to the inverse of AppContext.writeEnabled.
     */
    protected boolean lockedMode = false;
    /**
     * Set after the first page load; until then maybeCallJqueryGetData drops incoming data.
     */
    boolean viewLoaded = false;
    Gson jsonEncoder = new Gson();
    protected RefreshTagsReceiver svgReceiver = null;
    /**
     * Only while true does setViewInfo forward requests to plc and onPause clear them.
     */
    protected boolean plcBound = false;
    private String subTitle;
    private Boolean menuEnabled = true;

    protected ServiceConnection plcConnection = new SvgServiceConnection(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cleared so that loadView draws the same view again for the new size.
        lastView = "";
        reloadView();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay feature has to be requested before setContentView, because Android rejects
        // requestFeature once content is set.
        if (MyApplication.settings.isViewFullScreen()) getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.webview);
        restoreState();

        if (MyApplication.settings.isViewFullScreen()) setupFullScreen(this, findViewById(android.R.id.content));

        plcIntent = new Intent(this, PLC.class);

        // Registration happens only once per receiver; a second call sees svgReceiver already set.
        registerSvgReceiver();
        webView = (SvgView) findViewById(R.id.webview);
        // Must follow findViewById, since initWebView configures webView and wires the bridge to
        // it.
        initWebView();
        webView.setOnLongClickListener(new SvgLongClickListener(this));
    }

    /**
     * loadView compares it with viewName by reference (!=), so assigning a new empty string makes
     * the next load run even for the same view name.
     */
    String lastView = "";

    /**
     * Reads the current view selection from the static AppSettings fields that showView writes.
     * The subtitle defaults to the hmifinger string and is replaced only by a non-empty stored
     * subtitle. The title drops leading digits from the view name.
     */
    public void restoreState() {
        viewName = AppSettings.viewName;
        viewMode = AppSettings.viewMode;
        initParam = AppSettings.viewInitParam;
        subTitle = AppSettings.viewSubtitle;
        setSubTitle(R.string.hmifinger);
        setTitle(AppSettings.stripLeadingDigits(viewName));
        if (subTitle != null && !subTitle.isEmpty()) {
            setSubTitle(subTitle);
        }
    }

    /**
     * Fits the page to the web view's width: scale = webWidth / pageWidth − 0.01. For example, a
     * 1080 px wide web view and a 1920 px page give 0.5625 − 0.01 = 0.5525. It stays 1.0 when
     * getSvgSize returns fewer than two values.
     */
    private float computeScale(String viewName) {
        float scale = 1.0f;
        int viewSize[] = dataProvider.getSvgSize(viewName);
        int webWidth = webView.getWidth();
        int webHeight = webView.getHeight();
        Display dw = ((WindowManager) context.getSystemService(	Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = dw.getRotation();
        if (viewSize.length >= 2) {
            int pageWidth = viewSize[0];
            int pageHeight = viewSize[1];
            float hScale = (((float) webHeight)/pageHeight);
            float wScale = (((float) webWidth)/pageWidth);
            scale = wScale -0.01f;
        }
        return scale;
    }

    private float initialScale = 0.0f;

    /**
     * Returns {-1, -1} unless the web view is landscape and height is the tighter fit. In that
     * case the height is set to the page height and the width is widened so the page takes the web
     * view's aspect. Example: web view 2000×1000, page 1000×800 → hScale 1.25, wScale 2.0 → {1600,
     * 800}, ratio 2 like the web view.
     */
    protected float[] computeDimensions(String viewName) {
        float dims[] = {-1.0f, -1.0f};
        int viewSize[] = dataProvider.getSvgSize(viewName);
        int webWidth = webView.getWidth();
        int webHeight = webView.getHeight();
        Display dw = ((WindowManager) context.getSystemService(	Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = dw.getRotation();
        // Landscape means width strictly greater than height, so a square web view counts as
        // portrait.
        Boolean isLandscape = ((float) webWidth)/webHeight > 1.0f;
        if (viewSize.length >= 2 && isLandscape) {
            int pageWidth = viewSize[0];
            int pageHeight = viewSize[1];
            float hScale = (((float) webHeight)/pageHeight);
            float wScale = (((float) webWidth)/pageWidth);
            if (hScale < wScale) {
                dims[1] = pageHeight;
                dims[0] = pageWidth * (wScale/hScale);
            }
        }
        return dims;
    }

    public void maybeCallJqueryGetData(CharSequence data) {
        if (viewLoaded) callJqueryGetData(data);
    }

    /**
     * Like the other open* methods, it stops any playing sound before navigating, so audio does
     * not continue over the next screen.
     */
    public void openPage(String pageID, int historyCount) {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        context.getMyIntentFactory().openPdf(pageID, historyCount);
    }

    protected void openEntity(String trendName, String description) {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        context.getMyIntentFactory().openTrend(trendName, description);
    }

    /**
     * Unlike the intent-based openers, it stays in this activity and swaps the shown view through
     * showView.
     */
    protected void openView(String viewName, String pageName) {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        showView(viewName, pageName, null);
    }

    protected void openViewWithSub(String viewName,
            String viewType, String subView) {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        showView(viewName, subView, viewType);
    }

    /**
     * Stores the selection in the static AppSettings fields, so restoreState (run in onStart)
     * brings it back after a restart. It then sets the title bar and reloads. The mode is always
     * reset to "view".
     */
    public void showView(String viewName, String subView, String viewType) {
        this.viewName = viewName;
        this.subTitle = subView;

        getIntent();

        AppSettings.viewName = viewName;
        AppSettings.viewSubtitle = subView;
        AppSettings.viewMode = "view";
        // Without a type, initParam is cleared, so the template later receives the literal
        // undefined for INIT_PARAM.
        if (viewType != null) {
            AppSettings.viewInitParam = viewType;
            initParam = viewType;
        } else {
            AppSettings.viewInitParam = null;
            initParam = null;
        }

        if (subView != null && !subView.isEmpty()) {
            setSubTitle(subView);
        } else {
            setSubTitle(R.string.hmifinger);
        }
        title_text = AppSettings.stripLeadingDigits(viewName);
        subtitle_text_char = subView;
        super.setOwnTitleBar();
        reloadView();
    }

    /**
     * An equal request is ignored. A new one is always stored, but it reaches the PLC service only
     * if plcBound is true at that moment.
     */
    public void setViewInfo(org.renvimex.model.TagRequest p) {
        if (viewInfo == null || !viewInfo.equals(p)) {
            viewInfo = p;
            if (plcBound) {
                plc.setCurrentRequest(viewInfo, viewName, refreshInterval);
            }
        }
    }

    /**
     * Returns false without restarting if the same name is already current. Otherwise it stops the
     * previous sound, opens <webroot>/sounds/<name>.mp3, prepares it synchronously, sets the
     * clamped volume and starts it. It returns true only when start was reached.
     */
    public boolean playSound(String soundName, int loopCount, int volumePercent) {
        boolean result = false;
        // check, if the sound is not already playing...
        if ((currentSound != null) && soundName.equals(currentSound))
            return false;

        // define the location of the sound
        File soundDir = MyApplication.settings.getWebRoot();
        soundStatus = 1;
        soundLoop = loopCount;
        if (currentSound != null) {
            stopSound(currentSound);
        }
        currentSound = soundName;
        // The extension is added after currentSound was recorded, so callers use the same name
        // with or without ".mp3" as they passed to playSound.
        if (!soundName.endsWith(".mp3"))
            soundName = soundName + ".mp3";

        File soundFile = new File(soundDir.toString() + "/sounds", soundName);

        if (soundFile.exists()) {

            try { // to play it
                mediaPlayer = new MediaPlayer();

                FileInputStream fis = new FileInputStream(soundFile.getAbsolutePath());

                mediaPlayer.setDataSource(fis.getFD());
                // The player keeps its own copy of the descriptor.
                fis.close();
                // Percent is clamped to 0..1: 40 → 0.4, 150 → 1.0, −5 → 0.0.
                float vol = volumePercent/100.0f;
                if (vol < 0.0f) vol = 0.0f;
                if (vol > 1.0f) vol = 1.0f;
                volume = vol;

                // setVolume runs only after a successful prepare; any exception skips the
                // remaining steps and leaves result false.
                mediaPlayer.prepare();

                mediaPlayer.setVolume(volume, volume);

                mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this));

                mediaPlayer.start();
                result = true;
            } catch (IOException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalStateException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            }
            // A player that failed to prepare is released, so stopSound does not stop it.
            if (!result && mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return result;
    }

    /**
     * Stops and releases the player only when the given name equals the current sound. It returns
     * whether anything was stopped.
     */
    public boolean stopSound(String soundName) {
        boolean result = false;
        if (soundName.equals(currentSound) && mediaPlayer != null) {
            // stop only, if the playing sound is named "soundName"
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentSound = null;
            result = true;
        }
        return result;
    }

    /**
     * Blanks and frees the page, then drops the web view and its helper objects. Because of the
     * null check, a second call, as happens with finish followed by onDestroy, does nothing.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView = null;
            viewName = null;
            viewMode = null;
            initParam = null;
            subTitle = null;
            dataProvider = null;
            jsBridge = null;
            webClient = null;
        }
    }

    /**
     * Hex of the value, padded to two digits and upper-cased: 5 → "05", 255 → "FF". Values above
     * 255 keep all their digits, e.g. 300 → "12C".
     */
    private String toHexByte(Integer color) {
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(color));
        if (sb.length() < 2) {
            sb.insert(0, '0'); //pad with leading zero if needed
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Accepts anything Color.parseColor reads, or "rgb(r, g, b)", which is turned into an opaque
     * #AARRGGBB. For example, "rgb(255, 0, 16)" becomes "#FFFF0010". Any parse error is swallowed
     * and leaves the background as it was.
     */
    public void setBackgroundColor(String color) {
        ColorDrawable bgColor = new ColorDrawable();

        try {
            color = color.toUpperCase();
            if (color.contains("(")) {
                // we assume here, that input string has "rgb(r, g, b) format"
                int begin = color.indexOf("(");
                int end = color.indexOf(")");
                // The parenthesis must not be the first character. Without exactly three parts,
                // the text goes to parseColor unchanged and its exception ends in the empty catch.
                if (begin > 0 && end > 0) {
                    String[] colorElements = color.substring( begin + 1, end).split(",");
                    if (colorElements.length == 3) {
                        Integer c1 = Integer.valueOf(colorElements[0].trim());
                        Integer c2 = Integer.valueOf(colorElements[1].trim());
                        Integer c3 = Integer.valueOf(colorElements[2].trim());
                        color = "#FF" + toHexByte(c1) + toHexByte(c2) + toHexByte(c3);
                    }
                }
            }
            bgColor.setColor(Color.parseColor(color));
            webView.setBackground(bgColor);
        } catch (Exception ex) {
        };
    }

    protected void openAlarmPage() {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        context.getMyIntentFactory().showMain();
    }

    protected void openSettingsPage() {
        if (currentSound != null) {
            stopSound(currentSound);
	}
        context.getMyIntentFactory().openSettings();
    }

    @Override
    public void finish() {
        releaseWebView();
        super.finish();
    }

    /**
     * Sets up the web view settings, the JavaScript bridge and the web view client.
     */
    private void initWebView() {
        // Lets scripts in the file-based page fetch other file URLs, such as resources under the
        // web root; this setting exists from Jelly Bean on.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // The provider is created while jsBridge may still be null, then receives the bridge
        // through setBridge once it exists; this order resolves their mutual reference.
        dataProvider = new TrendDataSource(this, jsBridge);
        jsBridge = new JsListener(this, this, webView, dataProvider);
        dataProvider.setBridge(jsBridge);
        // Page scripts reach the bridge as the global object "android".
        webView.addJavascriptInterface(jsBridge, "android");
        WebSettings webSettings = webView.getSettings();
        // Zoom starts off here; loadView later enables built-in zoom and sets zoom support from
        // the view's visible flag.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // lockedMode mirrors the inverse of the global write flag. applyWriteMode writes it back
        // and refreshes the menu.
        lockedMode = (AppContext.writeEnabled==false);
        // A missing mode means "view"; only that mode pushes lockedMode back into the global write
        // flag.
        if (viewMode == null) {
            viewMode = "view";
        }
        if (viewMode.equals("view")) {
            applyWriteMode();
        }

        webClient = new SvgWebViewClient(this, this, this.webView);
        webView.setWebViewClient(webClient);
        webView.setListener(new svgRefreshListener(this));
    }

    /**
     * Sends an empty data object and calls the optional resetGuiExtensions. Each call sits in its
     * own try/catch, so a page lacking either function still runs the other.
     */
    public void resetGui() {
        String jsWrapped = "javascript:(function() {  ";
        jsWrapped += "try{jQuery.getData({});}catch(e){};try{resetGuiExtensions();}catch(e){}";
        jsWrapped += " })()";
        webView.loadUrl(jsWrapped);
    }

    public void restartPolling() {
        if (pollingThread != null) {
            pollingThread.touch();
        }
    }

    /**
     * The data is spliced into the script as raw JavaScript, so it must already be a valid
     * expression such as JSON text. Calls made before jQuery and getData exist are skipped by the
     * typeof guard.
     */
    public void callJqueryGetData(CharSequence data) {
        String con = "if(typeof jQuery !== \"undefined\" && jQuery.getData !== undefined){jQuery.getData(" + data + ");}else{}";
        evaluateJs(con);

    }

    protected void evaluateJs(String con) {
        webView.runJavascript(con);
    }

    public void reloadView() {
        loadView();
    }

    public void loadView() {
        // Reference comparison: the reload is skipped only when lastView is the very same String
        // object as viewName.
        if (lastView != viewName) {
            if (currentSound != null) {
                stopSound(currentSound);
	    }
            lastView = viewName;
            // A null viewName falls back to the stored selection.
            if (viewName == null) {
                viewName = AppSettings.viewName;
            }
            if (viewName != null) {
                File sourceLocation = MyApplication.settings.getWebRoot();
                // Needs at least one view in the data model. The digits before the first
                // underscore of the first view become the prefix, e.g. "12_Main" → "12", so
                // "Pumps" becomes "12_Pumps". A first name without an underscore, or with a
                // non-digit prefix, disables prefixing.
                String prefixID = AppContext.dataModel.views.get(0).name;
                // numeric prefix in front of the first underscore of the view names
                int firstUnderScore = prefixID.indexOf("_");
                if (firstUnderScore > 0) {
                    prefixID = prefixID.substring(0, firstUnderScore);
                    if (!prefixID.matches("[0-9]+")) {
                        prefixID = null;
                    }
                } else {
                    prefixID = null;
                }
                if (prefixID != null && !viewName.contains(prefixID)) {
                    viewName = prefixID + "_" + viewName;
                }

                org.renvimex.datamodule.ViewItem object = AppContext.findView(viewName);
                if (object == null) {
                    // The half-interval comes from the view's order value; for example, order 2000
                    // gives 1000 ms.
                    refreshInterval = 1000 / 2;
                } else {
                    refreshInterval = object.order.intValue() / 2;
                }

                // Each extra entry is parsed as an int tag id, so entries have to be numeric
                // strings. A view without extras sends no new tag request.
                if (object != null && object.extra != null && object.extra.size() > 0) {
                    int ids[] = new int[object.extra.size()];
                    for (int idx = 0; idx < object.extra.size(); ++idx) {
                        String x = (String) object.extra.get(idx);
                        ids[idx] = Integer.parseInt(x);
                    }
                    org.renvimex.model.TagRequest c = new org.renvimex.model.TagRequest();
                    c.refreshInterval = refreshInterval;
                    c.path = AppContext.dataModel.projectConfig.path;
                    c.tagIds = ids;
                    c.param = AppSettings.viewInitParam;
                    setViewInfo(c);
                }
                // String values go through Gson, so they land in the script as quoted JavaScript
                // literals. LANGUAGE is inserted both quoted and raw, and access levels are
                // inserted as plain numbers, −1 for an unknown view.
                String con = ResourceReader.readRawResource(this, R.raw.showview);
                con = con.replace("{#RENVIMEX_TPL#CURVIEWNAME}", jsonEncoder.toJson(viewName));
                con = con.replace("{#RENVIMEX_TPL#VIEWPROPERTRIES}", buildViewProperties());
                con = con.replace("{#RENVIMEX_TPL#INIT_PARAM}", initParam == null ? "undefined" : jsonEncoder.toJson(initParam));
                String currentUser = Login.getAccountName();
                currentUser = currentUser == null ? "" : currentUser;
                con = con.replace("{#RENVIMEX_TPL#CURLOGGEDUSER}", jsonEncoder.toJson(currentUser, String.class));
                con = con.replace("{#RENVIMEX_TPL#CURLOGGEDUSERLVL}", String.valueOf(Login.getAccessLevel()));
                con = con.replace("{#RENVIMEX_TPL#GLOBALVIEWACCESS}", jsonEncoder.toJson(object == null ? -1 : object.viewAccess));
                con = con.replace("{#RENVIMEX_TPL#GLOBALWRITEACCESS}", String.valueOf(object == null ? -1 : object.writeAccess));
                con = con.replace("{#RENVIMEX_TPL#DEFAULT_ENABLE_WRITE}", jsonEncoder.toJson(AppContext.writeEnabled));
                con = con.replace("{#MYSCADA_TPL#ZOOM}", getResources().getString(R.string.zoom));
                con = con.replace("{#RENVIMEX_TPL#INIT_TYPE}", jsonEncoder.toJson(viewMode));
                String loc = getLanguageString();
                con = con.replace("{#RENVIMEX_TPL#LANGUAGE_FORJS}", jsonEncoder.toJson(loc));
                con = con.replace("{#RENVIMEX_TPL#LANGUAGE}", loc);
                Boolean isKitKatOrLater = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                if (object != null && object.visible != null) {
                    webSettings.setSupportZoom(object.visible);
                }
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

                // Both branches use the same scale. The first, taken for visible views or on
                // KitKat and later, allows zooming from 0.1 to 10 with a wide viewport. The second
                // sets minimum and maximum to the initial scale, fixing the zoom.
                if ((object != null && Boolean.TRUE.equals(object.visible)) || isKitKatOrLater) {
                    initialScale = computeScale(viewName);
                    con = con.replace("{#RENVIMEX_TPL#USERSCALABLE}", "target-densitydpi=device-dpi, width=device-width, initial-scale=" + initialScale + ",maximum-scale=10, minimum-scale=0.1, user-scalable = yes");
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                } else {
                    initialScale = computeScale(viewName);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(false);
                    con = con.replace("{#RENVIMEX_TPL#USERSCALABLE}", "target-densitydpi=device-dpi, width=device-width, initial-scale=" + initialScale + ",maximum-scale=" + initialScale + ", minimum-scale=" + initialScale + ", user-scalable = yes");
                }

                // Explicit page size only for visible views when computeDimensions found a tighter
                // height, e.g. "width:1600.0px; height:800.0px;". Otherwise the placeholder is
                // emptied.
                if (object != null && Boolean.TRUE.equals(object.visible)) {
                    float dims[] = computeDimensions(viewName);
                    if (dims[0] != -1.0f) {
                        con = con.replace("{#MYSCADA_TPL#DIMS}", "width:" + dims[0] + "px; height:" + dims[1] + "px;");
                    } else {
                        con = con.replace("{#MYSCADA_TPL#DIMS}", "");
                    }
                } else {
                    con = con.replace("{#MYSCADA_TPL#DIMS}", "");
                }

                // With the web root as base URL, relative links in the template resolve against
                // the project files.
                webView.loadDataWithBaseURL("file:///" + sourceLocation
                        + "/view.html", con, "text/html", "UTF8", null);
                viewLoaded = true;
            }
        }
    }

    /**
     * Applies the lock mode to the global write flag: locked <-> can-write
     */
    public void applyWriteMode() {
        AppContext.writeEnabled = !lockedMode;
        // Rebuilding the menu lets onPrepareOptionsMenu swap which of the lock and unlock items
        // shows.
        invalidateOptionsMenu();
    }

    /**
     * Shows the trend type the page reported ("online" or "histo") as the subtitle.
     */
    public void showTrendType() {
        setSubTitle(displayMode);
    }

    /**
     * Shows the online icon only for an "online" trend and the histo icon only for a "histo"
     * trend. displayMode, viewMode and both icon views must be non-null before this runs.
     */
    public void updateToolbarVisibility() {
        if (displayMode.equals("online") && viewMode.equals("trend")) {
            onlineView.setVisibility(View.VISIBLE);
        } else
            onlineView.setVisibility(View.GONE);

        if (displayMode.equals("histo") && viewMode.equals("trend")) {
            histoView.setVisibility(View.VISIBLE);
        } else
            histoView.setVisibility(View.GONE);
    }

    /**
     * Listens for the broadcast action named below, with RefreshTagsReceiver bound to this
     * activity.
     */
    protected void registerSvgReceiver() {
        if(svgReceiver == null) {
            IntentFilter filter = new IntentFilter("org.renvimex.background.broadcastReceiverSVG");
            svgReceiver = new RefreshTagsReceiver(this);
            registerReceiver(svgReceiver, filter);
        }
    }

    /**
     * The field is nulled either way, so a later registerSvgReceiver creates a new receiver.
     */
    protected void unregisterSvgReceiver() {
        if(svgReceiver != null) {
            unregisterReceiver(svgReceiver);
        }
        svgReceiver = null;
    }

    /**
     * The running timer is stopped before it is replaced, so at most one timer from this activity
     * polls.
     */
    protected void startPolling() {
        if (pollingThread != null) {
            pollingThread.stopTimer();
        }
        pollingThread = new IdleTimer(new SvgActivityCallback(this));
        pollingThread.start();
    }

    /**
     * Builds a JSON object keyed by view name with access levels and path, and visible always
     * false. A duplicate name keeps the later entry.
     */
    private String buildViewProperties() {
        ArrayList<org.renvimex.datamodule.ViewItem> items = AppContext.dataModel.views;
        HashMap<String, ViewProperties> properties = new HashMap<String, ViewProperties>(items.size());
        for (int idx = 0; idx < items.size(); ++idx) {
            org.renvimex.datamodule.ViewItem item = items.get(idx);
            ViewProperties p = new ViewProperties(this);
            p.viewAccess = item.viewAccess;
            p.writeAccess = item.writeAccess;
            p.visible = false;
            p.path = item.path;
            properties.put(item.name, p);
        }

        return jsonEncoder.toJson(properties);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Group ids 1 to 4 separate views, trends, histos and projects. Each item id is the list
        // index, and onOptionsItemSelected relies on that.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.back, menu);

        menuStatAlarm = menu.getItem(0);
        // Without a loaded project (during a project switch) the lists stay empty.
        if (AppContext.dataModel == null) {
            return true;
        }
        String stripView;
        {
            // Submenu positions 4, 5, 7 and 9 of R.menu.back are assumed to be the views, trends,
            // histos and projects submenus.
            Menu hmi_menu = menu.getItem(4).getSubMenu();
            for (int i = 0; i < AppContext.dataModel.views.size(); i++) {
                stripView = AppSettings.stripLeadingDigits(AppContext.dataModel.views.get(i).name);
                int accessLevel = Login.getCurrentAccessLevel();
                // Views are hidden if their name contains "[PAR]", if they are disabled, or if
                // their access level is above the user's. Ids still equal list indices, so they
                // can have gaps.
                if(!stripView.contains("[PAR]") && AppContext.dataModel.views.get(i).enabled && AppContext.dataModel.views.get(i).viewAccess <= accessLevel) {
                    hmi_menu.add(1, i, i, stripView);
                }
            }
        }
        {
            Menu trend_menu = menu.getItem(5).getSubMenu();
            for (int i = 0; i < AppContext.dataModel.trends.size(); i++) {
                stripView = AppSettings.stripLeadingDigits(AppContext.dataModel.trends.get(i).name);
                trend_menu.add(2, i, i, stripView);
            }
        }
        {
            Menu histo_menu = menu.getItem(7).getSubMenu();
            for (int i = 0; i < AppContext.dataModel.datalogViews.size(); i++) {
                stripView = AppSettings.stripLeadingDigits(AppContext.dataModel.datalogViews.get(i).name);
                histo_menu.add(3, i, i, stripView);
            }
        }
        {
            Menu projectMenu = menu.getItem(9).getSubMenu();
            // The submenu's existing first item gets the back icon, and the project items follow
            // it.
            projectMenu.getItem(0).setIcon(R.drawable.navback);
            CharSequence[] projectNames = MyApplication.settings.listProjectDirs();
            for (int i = 0; i < projectNames.length; ++i){
                CharSequence projectName = projectNames[i];
                MenuItem projectItem = projectMenu.add(4, i, i, projectName);
                // The current project is shown but disabled.
                if (MyApplication.settings.getActiveProject().equals(projectName)){
                    projectItem.setEnabled(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 1 shows while writing is enabled and item 2 while it is locked, each only if the
        // project allows writing. With allowWrite false, both are hidden.
        boolean allowWriteAllowed = AppContext.dataModel != null && AppContext.dataModel.projectConfig.allowWrite;

        if (AppContext.writeEnabled) {
            menu.getItem(2).setVisible(false);
            menu.getItem(1).setVisible(allowWriteAllowed);
        } else {
            menu.getItem(2).setVisible(allowWriteAllowed);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                context.getMyIntentFactory().openHelp();
                break;
            case R.id.menu_settings:
                context.getMyIntentFactory().openSettings();
                break;
            case R.id.menu_login:
                context.getMyIntentFactory().openLogin();
                break;
            case R.id.menu_alarmstatus:
            case R.id.menu_alarms:
                context.getMyIntentFactory().showMain();
                break;
            case R.id.menu_dataUserActions:
                context.getMyIntentFactory().openUserActions();
                break;
            case R.id.load_from_designer:
                context.getMyIntentFactory().openLoadProject();
                break;
            case R.id.menu_lock:
                // Lock and unlock run the same page function, so the page decides the new state.
                evaluateJs("changeEnableWrite();");
                break;
            case R.id.menu_unlock:
                evaluateJs("changeEnableWrite();");
                break;
            case R.id.menu_info:
                evaluateJs("showHideInfo();");
                break;
            // Reopens the options menu, leaving the submenu for the top level.
            case R.id.menu_back:
                closeOptionsMenu();
                openOptionsMenu();
                break;
            default:
                int key = item.getItemId();
                // Dynamic items are told apart by group id. The index is checked against the
                // current list size because the lists may have changed since the menu was built.
                if (item.getGroupId() == 1 && key < AppContext.dataModel.views.size()) {
                    showView(AppContext.dataModel.views.get(key).name, null, AppContext.dataModel.views.get(key).type);
                } else if (item.getGroupId() == 2 && key < AppContext.dataModel.trends.size()) {
                    String id = AppContext.dataModel.trends.get(key).name;
                    String txt = AppContext.dataModel.trends.get(key).desc;
                    context.getMyIntentFactory().openTrend(id, txt);
                } else if (item.getGroupId() == 3 && key < AppContext.dataModel.datalogViews.size()) {
                    String id = AppContext.dataModel.datalogViews.get(key).name;
                    String txt = AppContext.dataModel.datalogViews.get(key).desc;
                    context.getMyIntentFactory().openHistoryDatalogs(id, txt);
                } else if (item.getGroupId() == 4) {
                    CharSequence[] projectNames = MyApplication.settings.listProjectDirs();
                    if (key < projectNames.length ) {
                        CharSequence projectName = projectNames[key];
                        if (!MyApplication.settings.getActiveProject().equals(projectName)){
                            switchProject(projectName);
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the page, then stops any sound and drops the receiver; each step is skipped if
        // already done.
        releaseWebView();
        super.onDestroy();
        if (currentSound != null) {
            stopSound(currentSound);
	}
        unregisterSvgReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The P key opens project loading, and the key still passes to the base handler.
            case KeyEvent.KEYCODE_P: {
                context.getMyIntentFactory().openLoadProject();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The timer is nulled so that restartPolling does nothing until startPolling creates a new
        // one.
        if (pollingThread != null) {
            pollingThread.stopTimer();
            pollingThread = null;
        }
        if (webView != null) {
            // Scripts stop running while the activity is in the background.
            webView.getSettings().setJavaScriptEnabled(false);
        }
        if (plcBound) {
            plc.clearRequest();
        }
        super.onPause();
        unregisterSvgReceiver();
        // The binding stays until unbound, also while the connection callback is still to come or
        // after the service disconnected; before the view's first load nothing is bound.
        try {
            unbindService(plcConnection);
        } catch (IllegalArgumentException e) {
        }
        plcBound = false;

        if (currentSound != null) {
            stopSound(currentSound);
	}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading continues on a separate thread started on every resume.
        new SvgLoaderThread(this).start();
    }

    @Override
    public void onStart() {
        restoreState();
        // Full-screen mode is applied again each time the activity becomes visible, after the
        // stored view state has been restored.
        if (MyApplication.settings.isViewFullScreen()) hideIt();
        super.onStart();
    }
}
