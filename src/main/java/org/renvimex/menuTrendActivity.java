/*
 * List screen of the loaded model's trends, each shown as its stripped name over its description;
 * tapping a row opens that trend by name. When there are no trends, a single placeholder row is
 * shown instead.
 */
package org.renvimex;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvimex.core.AppContext;

public class menuTrendActivity extends AlarmStatusHolder {
	private SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mviews = AppContext.dataModel.trends.size();
		if (mviews > 0) {
			HashMap<String, String> map;
			// Every trend is added in order, so a list position equals the trend's index in
			// trends, which onListItemClick relies on.
			for (int i = 0; i < mviews; i++) {
				map = new HashMap<String, String>();
				map.put("line1", AppSettings.stripLeadingDigits(AppContext.dataModel.trends.get(i).name));
				map.put("line2", AppContext.dataModel.trends.get(i).desc);
				items.add(map);
			}

			adapter = new SimpleAdapter(this, items, android.R.layout.two_line_list_item,
					new String[] { "line1", "line2" }, new int[] { android.R.id.text1,
							android.R.id.text2 });

			setListAdapter(adapter);
		} else { // no trends
			// activity is assigned in super.onCreate, so this lookup depends on that call coming
			// first.
			String[] values = new String[] { activity.getResources().getString(R.string.trends_no_trends) };
			setListAdapter(new ViewListAdapter(this, this, R.layout.alarm_emptyitem, values));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = AppContext.dataModel.trends.get(position).name;
		activity.getMyIntentFactory().openTrendByName(name);
	}
	
}
