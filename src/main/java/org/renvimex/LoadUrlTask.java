package org.renvimex;

/**
 * Runnable form of LoadUrlCallback: loads url into host.webView.
 */
class LoadUrlTask implements Runnable {

	LoadUrlTask(WebBridge host, String url) {
		this.host = host;
		this.url = url;
	}

	@Override
	public void run() {
		host.webView.loadUrl(url);
	}

	private final WebBridge host;
	private final String url;
}
