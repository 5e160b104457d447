package org.renvimex;

class InvokeHostTask implements Runnable {
	InvokeHostTask(WebBridge host) {
		this.host = host;
	}

	@Override
	public void run() {
		// documentName and documentIndex are read when run, not when constructed.
		host.activity.openDocument(host.documentName, host.documentIndex);
	}

	private final WebBridge host;
}
