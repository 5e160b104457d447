/*
 * Turns response callbacks into JavaScript that the host injects. Each callback uses the handler
 * stored under window[key]: ok calls its success with the body parsed as JSON, err calls its
 * error, and both then clear that window entry.
 */
package org.renvimex;

import org.renvimex.background.ResponseCallback;

class JsCallbackBridge implements ResponseCallback {
	JsCallbackBridge(JsListener host) {
		this.host = host;
	}

	@Override
	public void err(String key) {
		String k = jsString(key);
		String js = "window[" + k + "].error();window[" + k + "] = undefined;";
		host.injectJSThreadSafe(js);
	}

	@Override
	public void ok(String key, String body) {
		String k = jsString(key);
		String js = "window[" + k + "].success(JSON.parse(" + jsString(body) + "));delete window[" + k + "]; window[" + k + "] = undefined;";
		host.injectJSThreadSafe(js);
	}

	private static String jsString(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length() + 2).append('"');
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-' || c == '.' || c == ' ') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.append('"').toString();
	}

	private final JsListener host;
}
