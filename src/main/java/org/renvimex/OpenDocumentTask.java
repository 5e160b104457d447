package org.renvimex;

class OpenDocumentTask implements Runnable {
	OpenDocumentTask(JsListener host) {
		this.host = host;
		// Read when constructed: a second showDocument may overwrite the fields before this runs.
		this.documentName = host.documentName;
		this.documentIndex = host.documentIndex;
	}

	@Override
	public void run() {
		host.activity.openPage(documentName, documentIndex);
	}

	private final JsListener host;
	private final String documentName;
	private final int documentIndex;
}
