/*
 * List screen of the loaded model's datalog views, each shown as its stripped name over its
 * description, plus one custom entry at the end. Tapping a datalog opens it by name; tapping the
 * custom entry opens the default datalog screen.
 */
package org.renvimex;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvimex.core.AppContext;

public class menuDatalogViewsActivity extends AlarmStatusHolder {
	private SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the model directly, so a project must already be loaded when this screen starts.
		int mviews = AppContext.dataModel.datalogViews.size();

		if (mviews > 0) {
			HashMap<String, String> map;

			for (int i = 0; i < mviews; i++) {
				map = new HashMap<String, String>();
				map.put("line1", AppSettings.stripLeadingDigits(AppContext.dataModel.datalogViews.get(i).name));
				map.put("line2", AppContext.dataModel.datalogViews.get(i).desc);
				items.add(map);
			}
			// The custom entry sits at position datalogViews.size(); onListItemClick sends that
			// position to the default settings screen.
			map = new HashMap<String, String>();
			map.put("line1", getString(R.string.custom_datalog));
			map.put("line2", getString(R.string.custom_datalog_desc));
			items.add(map);

			adapter = new SimpleAdapter(this, items, android.R.layout.two_line_list_item,
					new String[] { "line1", "line2" }, new int[] { android.R.id.text1,
							android.R.id.text2 });

			setListAdapter(adapter);
		} else { // no datalogs
			// activity is assigned in super.onCreate, which is why that call has to come first.
			String[] values = new String[] { activity.getResources().getString(
					R.string.datalogs_no_datalogs) };
			setListAdapter(new ViewListAdapter(this, this, R.layout.alarm_emptyitem, values));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With no datalogs the only row is the placeholder at position 0, and 0 >= 0 sends it to
		// the default screen as well.
		if (position >= AppContext.dataModel.datalogViews.size()) {
			activity.getMyIntentFactory().openDatalogsDefault();
		} else {
			String name = AppContext.dataModel.datalogViews.get(position).name;
			activity.getMyIntentFactory().openDatalogByName(name);
		}
	}
	
}
