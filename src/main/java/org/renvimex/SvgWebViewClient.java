/*
 * Serves the web view's requests from local files and the bound PLC service before falling back to
 * the default handling. A request whose last path segment names a file in the SVG dir gets that
 * file, with a MIME type looked up from its extension. Otherwise r.fcgi and l.fcgi requests hand
 * their query string to plc.request or plc.requestCommand and return the JSON reply as the
 * response body. The first finished page load starts polling in the activity.
 */
package org.renvimex;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.histomodule.HistoActivity;
import org.renvimex.histomodule.JsonStringReader;
import org.renvimex.views.BaseWebViewClient;
import org.renvimex.views.SvgView;

public class SvgWebViewClient extends BaseWebViewClient {

    final svgActivity activity;
    boolean pageLoaded;

    public SvgWebViewClient(svgActivity activity, Context context, SvgView webView) {
        super(context, webView);
        this.pageLoaded = false;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag makes only the first onPageFinished call on this client start polling.
        if (!pageLoaded) {
            pageLoaded = true;
            activity.startPolling();
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            File root = MyApplication.settings.getSvgDir();
            String[] pathParts = url.split("/");
            String last = pathParts[(pathParts.length - 1)].split("\\?", 2)[0];
            File file = new File(root, last);
            if (file.exists()) {
                try {
                    FileInputStream stream = new FileInputStream(file);
                    String[] split = last.split("\\.");
                    String extension = split[split.length - 1];
                    String mime = AppContext.getMimeType(extension);
                    return new WebResourceResponse(mime, "UTF-8", stream);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(HistoActivity.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (url.contains("r.fcgi")) {
                String[] urlParts = url.split("\\?", 2);
                // Without a query string or without a bound service the request goes to the
                // default handling.
                if (urlParts.length < 2 || !this.activity.plcBound) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    String response = this.activity.plc.request(urlParts[1]);
                    // A null reply falls through to the default handling at the end.
                    if (response != null) {
                        return new WebResourceResponse("application/json", "UTF-8", new JsonStringReader(response, Charset.forName("UTF-8")));
                    }
                }
            }else if (url.contains("l.fcgi")) {
                String[] urlParts = url.split("\\?", 2);
                if (urlParts.length < 2 || !this.activity.plcBound) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    String response = this.activity.plc.requestCommand(urlParts[1]);
                    if (response != null) {
                        return new WebResourceResponse("application/json", "UTF-8", new JsonStringReader(response, Charset.forName("UTF-8")));
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        } catch (Exception ex) {
            // Any failure, including a malformed percent escape during decoding, also ends in the
            // default handling.
            return super.shouldInterceptRequest(view, url);
        }
    }

}
