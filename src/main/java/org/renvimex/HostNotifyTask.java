package org.renvimex;

/**
 * Passes message to host.activity.handleMessage on whatever thread runs it.
 */
class HostNotifyTask implements Runnable {

	HostNotifyTask(JsListener host, String content) {
		this.host = host;
		this.message = content;
	}

	@Override
	public void run() {
		host.activity.setBackgroundColor(message);
	}

	private final JsListener host;
	private final String message;
}
