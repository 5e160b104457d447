/*
 * Runnable that looks up the first view named key to get its type, then calls openViewWithSub with
 * key, the extra value and that type.
 */
package org.renvimex;

import org.renvimex.datamodule.ViewItem;
import org.renvimex.core.AppContext;

class OpenViewWithSubTask implements Runnable {
    OpenViewWithSubTask(JsListener host, String key, String value) {
        this.host = host;
        this.key = key;
        this.extra = value;
    }

    @Override
    public void run() {
        // Stays empty when no view matches, and the view is opened regardless.
        String aType = "";
        for (int i = 0; i < AppContext.dataModel.views.size(); i++ ) {

            ViewItem viewItem = AppContext.dataModel.views.get(i);
            if (viewItem.name.equals(key)) {
                aType = viewItem.type;
                break;
            }
        }

        host.activity.openViewWithSub(key, extra, aType);
    }

    private final JsListener host;
    private final String key;
    private final String extra;
}
