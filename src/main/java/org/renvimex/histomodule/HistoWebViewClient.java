package org.renvimex.histomodule;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renvimex.ResourceIds;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;

/**
 * Serves page requests locally: override files first, then PLC queries, then raw resources, then
 * the default loader.
 */
public class HistoWebViewClient extends WebViewClient {

    final HistoActivity activity;

    public HistoWebViewClient(HistoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // All navigation stays inside this WebView.
        return false;
    }

    private WebResourceResponse buildRawResponse(int id,
            String mimeType) {
        return buildResponse(activity.getResources().openRawResource(id), mimeType);
    }

    private WebResourceResponse buildResponse(InputStream stream,
            String mimeType) {

        return new WebResourceResponse(
                mimeType,
                "UTF-8",
                stream);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.pageLoaded = true;
    }

    @Override
    public void onReceivedError(WebView onert, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity.hostActivity, failingUrl + " " + description + " (errno " + errorCode + ")", 1000).show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String requestUrl) {
        WebResourceResponse response;

        try {
            // URLs are decoded once so names match unescaped. A malformed escape throws and falls
            // to the outer catch.
            requestUrl = URLDecoder.decode(requestUrl, "UTF-8");

            // A file with the same name in the override directory takes precedence
            File speedOverridePath = MyApplication.settings.getOverrideDir();
            String tmp[] = requestUrl.split("/");

            // Only the last path segment counts, with any query removed. For example,
            // "/x/table.js?v=2" gives "table.js".
            String fname = tmp[tmp.length - 1].split("\\?", 2)[0];

            File testFile = new File(speedOverridePath, fname);

            // An override file named "r.fcgi" or "l.fcgi" would answer before the PLC query
            // branches.
            if (testFile.exists()) {

                try {
                    FileInputStream inputStream = new FileInputStream(testFile);
                    // The extension is the text after the last dot. A name without dots is used
                    // whole.
                    String[] tmpr = fname.split("\\.");
                    String ext = tmpr[tmpr.length - 1];
                    return new WebResourceResponse(AppContext.getMimeType(ext), "UTF-8", inputStream);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(HistoActivity.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

            // Data queries are answered by the bound PLC service
            if (requestUrl.contains("r.fcgi")) {
                // Without a query string, or before the service is bound, the request goes to the
                // default loader.
                String[] events = requestUrl.split("\\?", 2);
                if (events.length < 2 || !activity.serviceBound) {
                    return super.shouldInterceptRequest(view, requestUrl);
                } else {
                    String query = events[1];
                    // r.fcgi goes to request and l.fcgi to requestCommand. A null result falls
                    // through to the raw-resource lookup.
                    String lmcle = activity.plc.request(query);
                    if (lmcle != null) {
                        JsonStringReader patrn = new JsonStringReader(lmcle, Charset.forName("UTF-8"));
                        return new WebResourceResponse("application/json", "UTF-8", patrn);
                    }
                }

            } else if (requestUrl.contains("l.fcgi")) {
                String[] events = requestUrl.split("\\?", 2);
                if (events.length < 2 || !activity.serviceBound) {
                    return super.shouldInterceptRequest(view, requestUrl);
                } else {
                    String query = events[1];
                    String lmcle = activity.plc.requestCommand(query);
                    if (lmcle != null) {
                        JsonStringReader patrn = new JsonStringReader(lmcle, Charset.forName("UTF-8"));
                        return new WebResourceResponse("application/json", "UTF-8", patrn);
                    }
                }
            }

            // Everything before the last dot names a raw resource, the last part is its extension
            String[] tmpr = fname.split("\\.");
            // ext holds the name part and methodName the extension. For example, "jquery.min.js"
            // gives "jquery.min" and "js".
            String ext = "";

            String methodName = "";
            int i = 0;
            for (String tmprr : tmpr) {
                i++;
                if (i < tmpr.length) {
                    if (i > 1) {
                        ext += ".";
                    }
                    ext += tmprr;
                } else {
                    methodName = tmprr;
                }
            }

            try {
                // The lower-cased name must match a public field of ResourceIds holding a raw id.
                // An unknown name falls back to the default loader.
                Field fi = ResourceIds.class.getField(ext.toLowerCase());
                String minf = AppContext.getMimeType(methodName);
                response = buildRawResponse(fi.getInt(this.activity.context), minf);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException | SecurityException ex) {
                response = super.shouldInterceptRequest(view, requestUrl);
            }
        } catch (Exception ex) {
            // Any other failure, such as a missing raw resource, also falls back to the default
            // loader.
            response = super.shouldInterceptRequest(view, requestUrl);
        }

        return response;

    }

}
