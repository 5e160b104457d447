/*
 * Runnable that looks up the component named key in the data model and opens it through the host
 * activity with that component's description. It uses an empty description when no name matches.
 */
package org.renvimex;

import org.renvimex.datamodule.ComponentInfo;
import org.renvimex.core.AppContext;

class OpenTrendTask implements Runnable {
	OpenTrendTask(JsListener host, String name) {
		this.host = host;
		this.key = name;
	}

	@Override
	public void run() {
		String aDesc = "";
		for (int i = 0; i < AppContext.dataModel.components.size(); i++ ) {

			ComponentInfo comp = AppContext.dataModel.components.get(i);
			if (comp.name.equals(key)) {
				aDesc = comp.description;
				break;
			}

		}

		host.activity.openEntity(key, aDesc);
	}

	private final JsListener host;
	private final String key;
}
