/*
 * Mutable holder of a label, a code and flags tied to a host; it starts active.
 */
package org.renvimex;

class PendingState {
	PendingState(JsListener host) {
		this.host = host;
		this.active = true;
	}

	public boolean active;
	public String label;
	public int code;
	public boolean enabled;

	final transient JsListener host;
}
