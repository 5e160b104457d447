/*
 * Runnable that asks the host's activity to reload itself when run.
 */
package org.renvimex;

class ReloadTask implements Runnable {
	ReloadTask(JsListener host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.activity.reloadActivity();
	}

	private final JsListener host;
}
