package org.renvimex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.renvimex.svgRefreshListener;

/**
 * The web view of the view and table screens. It runs scripts in the page and tells its
 * listener when its size changes.
 */
public class SvgView extends WebView {

    private svgRefreshListener listener;

    public SvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(svgRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the script in the current page. Must be called on the UI thread.
     */
    public void runJavascript(String script) {
        evaluateJavascript(script, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
