package org.renvimex;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows the single "no items" row of an empty list screen. The row is only a message, so it
 * cannot be chosen.
 */
class ViewListAdapter extends ArrayAdapter<String> {
	final AlarmStatusHolder activity;

	ViewListAdapter(AlarmStatusHolder activity, Context context, int layoutId, String[] items) {
		super(context, layoutId, items);
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
