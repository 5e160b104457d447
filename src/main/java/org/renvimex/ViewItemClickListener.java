package org.renvimex;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import org.renvimex.core.AppContext;
import org.renvimex.datamodule.ViewItem;

/**
 * Opens the view chosen in menuViewActivity; each row holds the index of its view in the model.
 */
class ViewItemClickListener implements AdapterView.OnItemClickListener {
	final menuViewActivity activity;

	ViewItemClickListener(menuViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<?, ?> row = (Map<?, ?>) parent.getItemAtPosition(position);
		ViewItem item = AppContext.dataModel.views.get(Integer.parseInt((String) row.get("index")));
		activity.getMyIntentFactory().openView(item.name, item.type);
	}
}
