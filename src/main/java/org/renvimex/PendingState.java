package org.renvimex;

class PendingState {
	PendingState(WebBridge host) {
		this.host = host;
		// New instances start active; other fields keep Java defaults.
		this.active = true;
	}

	public boolean active;
	public String label;
	public int code;
	public boolean enabled;

	final WebBridge host;
}
