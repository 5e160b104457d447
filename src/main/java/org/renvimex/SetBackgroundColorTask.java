package org.renvimex;

/**
 * Sets the colour on host.activity.setBackgroundColor on whatever thread runs it.
 */
class SetBackgroundColorTask implements Runnable {

	SetBackgroundColorTask(JsListener host, String color) {
		this.host = host;
		this.color = color;
	}

	@Override
	public void run() {
		host.activity.setBackgroundColor(color);
	}

	private final JsListener host;
	private final String color;
}
