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

    public SvgWebViewClient(svgActivity aThis, Context context, SvgView webView) {
        super(context, webView);
        this.pageLoaded = false;
        this.activity = aThis;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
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
            String[] str = url.split("/");
            String last = str[(str.length - 1)].split("\\?", 2)[0];
            File file = new File(root, last);
            if (file.exists()) {
                try {
                    FileInputStream oneUserTable = new FileInputStream(file);
                    String[] split = last.split("\\.");
                    String extension = split[split.length - 1];
                    String mime = AppContext.getMimeType(extension);
                    return new WebResourceResponse(mime, "UTF-8", oneUserTable);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(HistoActivity.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (url.contains("r.fcgi")) {
                String[] get = url.split("\\?", 2);
                if (get.length < 2 || !this.activity.plcBound) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    String params = get[1];  
                    String response = this.activity.plc.request(params);
                    if (response != null) {
                        JsonStringReader i = new JsonStringReader(response, Charset.forName("UTF-8"));
                        return new WebResourceResponse("application/json", "UTF-8", i);
                    }
                }
            }else if (url.contains("l.fcgi")) {
                String[] get = url.split("\\?", 2);
                if (get.length < 2 || !this.activity.plcBound) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    String params = get[1];  
                    String response = this.activity.plc.requestCommand(params);
                    if (response != null) {
                        JsonStringReader i = new JsonStringReader(response, Charset.forName("UTF-8"));
                        return new WebResourceResponse("application/json", "UTF-8", i);
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        } catch (Exception ex) {
            return super.shouldInterceptRequest(view, url);
        }
    }

}
