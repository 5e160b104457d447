/*
 * Runnable that finds the first view named key in the data model and opens it through the host
 * activity with that view's type. An unmatched key is still opened, with an empty type.
 */
package org.renvimex;

import org.renvimex.datamodule.ViewItem;
import org.renvimex.core.AppContext;

class OpenViewTask implements Runnable {
	OpenViewTask(JsListener host, String key) {
		this.host = host;
		this.key = key;
	}

	@Override
	public void run() {
		String aType = "";
		for (int i = 0; i < AppContext.dataModel.views.size(); i++ ) {

			ViewItem viewItem = AppContext.dataModel.views.get(i);
			if (viewItem.name.equals(key)) {
				aType = viewItem.type;
				break;
			}
		}

		host.activity.openView(key, aType);
	}

	private final JsListener host;
	private final String key;
}
