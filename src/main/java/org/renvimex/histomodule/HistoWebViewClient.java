/*
 * Serves a history page's resource and data requests from inside the app. Each intercepted URL is
 * tried in order: a file of the same name in the override directory, then r.fcgi and l.fcgi
 * queries answered by the bound PLC service, then a raw resource found by name through reflection
 * on ResourceIds. A request that matches nothing, or that fails, falls back to the default
 * WebViewClient handling. The client also marks the activity's page as loaded and shows load
 * errors in a toast.
 */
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

public class HistoWebViewClient extends WebViewClient {

    final HistoActivity activity;

    public HistoWebViewClient(HistoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false keeps every navigation inside this WebView.
        return false;
    }

    private WebResourceResponse buildRawResponse(int id,
            String mimeType) {
        // The opened stream goes to the WebView, which reads it as the response body.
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
        // Set only here. Nothing in this class resets it.
        activity.pageLoaded = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity.hostActivity, failingUrl + " " + description + " (errno " + errorCode + ")", 1000).show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String requestUrl) {
        WebResourceResponse response;

        try {
            // Decoding comes first, so the splits below see real slashes and question marks. For
            // example, a%2Fb becomes a/b and yields the name b.
            requestUrl = URLDecoder.decode(requestUrl, "UTF-8");

            // A file with the same name in the override directory takes precedence
            File overrideDir = MyApplication.settings.getOverrideDir();
            String[] pathSegments = requestUrl.split("/");

            // Takes the last path segment and cuts off any query, so .../js/app.js?v=2 gives
            // app.js.
            String fname = pathSegments[pathSegments.length - 1].split("\\?", 2)[0];

            File overrideFile = new File(overrideDir, fname);

            if (overrideFile.exists()) {

                try {
                    // If the file disappears between exists and open, the error is logged and the
                    // lookup goes on below.
                    FileInputStream inputStream = new FileInputStream(overrideFile);
                    // The extension is the text after the last dot. A name with no dot uses the
                    // whole name.
                    String[] nameParts = fname.split("\\.");
                    String ext = nameParts[nameParts.length - 1];
                    return new WebResourceResponse(AppContext.getMimeType(ext), "UTF-8", inputStream);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(HistoActivity.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

            // Data queries are answered by the bound PLC service
            if (requestUrl.contains("r.fcgi")) {
                // Splits only at the first question mark, so the query passed on keeps any later
                // ones.
                String[] urlParts = requestUrl.split("\\?", 2);
                // With no query, or with no bound service, the default handling answers instead.
                if (urlParts.length < 2 || !activity.serviceBound) {
                    return super.shouldInterceptRequest(view, requestUrl);
                } else {
                    String answer = activity.plc.request(urlParts[1]);
                    // A null answer falls through to the raw resource lookup below, where r.fcgi
                    // gives the name r with the extension fcgi.
                    if (answer != null) {
                        return new WebResourceResponse("application/json", "UTF-8", new JsonStringReader(answer, Charset.forName("UTF-8")));
                    }
                }

            } else if (requestUrl.contains("l.fcgi")) {
                String[] urlParts = requestUrl.split("\\?", 2);
                if (urlParts.length < 2 || !activity.serviceBound) {
                    return super.shouldInterceptRequest(view, requestUrl);
                } else {
                    // Same flow as r.fcgi, but the answer comes from requestCommand.
                    String answer = activity.plc.requestCommand(urlParts[1]);
                    if (answer != null) {
                        return new WebResourceResponse("application/json", "UTF-8", new JsonStringReader(answer, Charset.forName("UTF-8")));
                    }
                }
            }

            // Everything before the last dot names a raw resource, the last part is its extension
            String[] nameParts = fname.split("\\.");
            // For example, "jquery.min.js" gives resourceName "jquery.min" and extension "js".
            String resourceName = "";

            String extension = "";
            // i counts the parts, so every part except the last joins into the name. A single part
            // such as README leaves the name empty and makes README the extension.
            int i = 0;
            for (String part : nameParts) {
                i++;
                if (i < nameParts.length) {
                    if (i > 1) {
                        resourceName += ".";
                    }
                    resourceName += part;
                } else {
                    extension = part;
                }
            }

            try {
                // The name is looked up in lowercase, so Logo.PNG looks up logo. A missing field,
                // as for an empty name, falls back to default handling.
                Field field = ResourceIds.class.getField(resourceName.toLowerCase());
                response = buildRawResponse(field.getInt(this.activity.context), AppContext.getMimeType(extension));
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException | SecurityException ex) {
                response = super.shouldInterceptRequest(view, requestUrl);
            }
        } catch (Exception ex) {
            // Any other exception, such as a malformed escape rejected by URLDecoder, also falls
            // back to default handling.
            response = super.shouldInterceptRequest(view, requestUrl);
        }

        return response;

    }

}
