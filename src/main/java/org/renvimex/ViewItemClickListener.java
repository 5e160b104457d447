package org.renvimex;

import android.view.View;
import android.widget.AdapterView;

import org.renvimex.core.AppContext;
import org.renvimex.datamodule.ViewItem;

/**
 * Opens the view chosen in menuViewActivity. The list skips "[PAR]" and hidden views, so the
 * position is counted over the listed views only.
 */
class ViewItemClickListener implements AdapterView.OnItemClickListener {
	final menuViewActivity activity;

	ViewItemClickListener(menuViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int listed = 0;
		for (ViewItem item : AppContext.dataModel.views) {
			if (item.name.contains("[PAR]") || item.visible == false) {
				continue;
			}
			if (listed == position) {
				activity.getMyIntentFactory().openView(item.name, item.type);
				return;
			}
			listed++;
		}
	}
}
