package org.renvimex;

class InvokeHostTask implements Runnable {
	InvokeHostTask(JsListener host) {
		this.host = host;
	}

	@Override
	public void run() {
		// documentName and documentIndex are read when run, not when constructed.
		host.activity.openPage(host.documentName, host.documentIndex);
	}

	private final JsListener host;
}
