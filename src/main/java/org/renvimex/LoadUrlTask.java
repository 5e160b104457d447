/*
 * Runnable that loads the given url into the host's web view when run.
 */
package org.renvimex;

class LoadUrlTask implements Runnable {

	LoadUrlTask(JsListener host, String url) {
		this.host = host;
		this.url = url;
	}

	@Override
	public void run() {
		host.webView.loadUrl(url);
	}

	private final JsListener host;
	private final String url;
}
