package org.renvimex.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Keeps every page of the web view inside it and shows load errors as a toast.
 */
public class BaseWebViewClient extends WebViewClient {

    protected final Context context;

    public BaseWebViewClient(Context context, SvgView webView) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(context, failingUrl + " " + description + " (errno " + errorCode + ")", Toast.LENGTH_SHORT).show();
    }
}
