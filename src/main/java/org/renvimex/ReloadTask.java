package org.renvimex;

class ReloadTask implements Runnable {
	ReloadTask(WebBridge host) {
		this.host = host;
	}

	@Override
	public void run() {
		// Delegates to host.activity.reloadActivity on whatever thread runs it.
		host.activity.reloadActivity();
	}

	private final WebBridge host;
}
