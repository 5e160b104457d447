package org.renvimex.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.renvimex.app.MyApplication;

/**
 * Percentage (0-100) chosen with a seek bar and stored as an int under the preference key. The
 * summary shows it together with the size of the datalog storage.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private int value = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			value = getPersistedInt(value);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		return layout;
	}

	/**
	 * Shows the value against the total size of the storage the datalogs are kept on.
	 */
	@Override
	public CharSequence getSummary() {
		return value + " % / " + MyApplication.settings.getTotalSpaceMb() + " MB";
	}

	/**
	 * Redraws the summary, e.g. after the datalog storage changed.
	 */
	public void refresh() {
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Stores the value once the user lets go of the bar; redrawing while dragging would replace
	 * the bar being dragged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (callChangeListener(seekBar.getProgress())) {
			value = seekBar.getProgress();
			persistInt(value);
		}
		refresh();
	}
}
