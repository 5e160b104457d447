package org.renvimex;

// Loads the url in the web view when run on the UI thread
class LoadUrlCallback implements UiCallback {

	LoadUrlCallback(JsListener host, String url) {
		this.host = host;
		this.url = url;
	}

	@Override
	public void onRunOnUIThread() {
		// Runs on the UI thread, where WebView methods must be called.
		host.webView.loadUrl(url);
		return;
	}

	private final JsListener host;
	private final String url;
}
