package org.renvimex;

/**
 * Passes message to host.activity.handleMessage on whatever thread runs it.
 */
class HostNotifyTask implements Runnable {

	HostNotifyTask(WebBridge host, String content) {
		this.host = host;
		this.message = content;
	}

	@Override
	public void run() {
		host.activity.handleMessage(message);
	}

	private final WebBridge host;
	private final String message;
}
