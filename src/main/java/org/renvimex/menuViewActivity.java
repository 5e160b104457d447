/*
 * List screen of the loaded model's views that skips any view whose name contains "[PAR]" or that
 * is not visible. Taps are handled by ViewItemClickListener, and a placeholder row appears when
 * the model has no views.
 */
package org.renvimex;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvimex.core.AppContext;

public class menuViewActivity extends AlarmStatusHolder {
	private SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int mviews = AppContext.dataModel.views.size();
		// The placeholder appears only when the model holds no views; if every view is skipped,
		// the list is simply empty.
		if (mviews > 0) {
			HashMap<String, String> map;
			for (int i = 0; i < mviews; i++) {
				// Skipped views make list positions differ from model indices, so "index" keeps
				// the model index i; with view 0 hidden, row 0 carries "1". Only line1 and line2
				// are bound to text views.
				if (AppContext.dataModel.views.get(i).name.contains("[PAR]")
					|| AppContext.dataModel.views.get(i).visible == false) {
					// IGNORE
				} else {
					map = new HashMap<String, String>();
					map.put("line1", AppSettings.stripLeadingDigits(AppContext.dataModel.views.get(i).name));
					map.put("line2", AppContext.dataModel.views.get(i).description);
					map.put("index", String.valueOf(i));
					items.add(map);
				}
			}

			adapter = new SimpleAdapter(this, items, R.layout.two_line_list_item, new String[] {
					"line1", "line2" },
					new int[] { android.R.id.text1, android.R.id.text2 });

			setListAdapter(adapter);
			getListView().setOnItemClickListener(new ViewItemClickListener(this));
		} else { // no views
			String[] values = new String[] { activity.getResources().getString(R.string.views_no_views) };
			setListAdapter(new ViewListAdapter(this, this, R.layout.alarm_emptyitem, values));
		}

	}

}
