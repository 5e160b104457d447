/*
 * Settings screen that fills the active-project and delete-project lists with the subdirectory
 * names of the project root, and reacts to preference changes. It registers as a change listener
 * in onCreate and unregisters in onDestroy. Changes to the listed alarm, logging and storage keys
 * only set settingsChanged, and onDestroy then restarts the background service once. Switching the
 * active project restarts the service and reloads the data model at once. Choosing a project to
 * delete removes its folder tree, refreshes both lists and clears the choice.
 */
package org.renvimex.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.renvimex.BaseActivity;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.loader.UiThreadRunner;

/**
 * Fragment which displays the list of settings
 */
public class SettingsFragment extends PreferenceFragment implements
		OnSharedPreferenceChangeListener {

	private SeekBarPreference seekBarPreference = null;
	Context context; //current activity
	/**
	 * Set by onSharedPreferenceChanged for service-related keys; onDestroy restarts the service
	 * once if it is true.
	 */
	private Boolean settingsChanged = false;
	
	BaseActivity mainActivity;

	public SettingsFragment(Context c) {
		super();
		context = c;
		// The context must be a BaseActivity, because onSharedPreferenceChanged calls rereadMenu
		// on it; any other context makes this cast throw.
		mainActivity = (BaseActivity) c;
	}

	/**
	 * Populate active project selection lists
	 */
	private void populateProjectLists() {
		ListPreference listPreference = (ListPreference) findPreference("activeproject");
		if (listPreference != null) {
			// The same directory names serve as both the shown entries and the stored values, so
			// the preference value is a folder name under the root.
			String[] list = MyApplication.settings.getRootDir().list(
					new ActiveProjectFilter(this));
			listPreference.setEntries(list);
			listPreference.setEntryValues(list);
		}
		ListPreference listPreferenceDelete = (ListPreference) findPreference("activeprojectdelete");
		if (listPreferenceDelete != null) {
			String[] list1 = MyApplication.settings.getRootDir().list(
					new DeleteProjectFilter(this));
			listPreferenceDelete.setEntries(list1);
			listPreferenceDelete.setEntryValues(list1);
		}
	}

	/**
	 * Shows a dialog with messageText and title
	 */
	public void showMessage(String title, String messageText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(messageText)
				.setPositiveButton(android.R.string.yes, new DismissClickListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Deletes a file or a directory tree, returns true if everything was deleted
	 */
	public boolean deleteRecursively(File fileOrDirectory) throws FileNotFoundException{
		// A missing path throws rather than returning false, so callers must handle
		// FileNotFoundException.
		if(!fileOrDirectory.exists())
			throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());
		boolean success = true;
		if (fileOrDirectory.isDirectory())
			for (File child: fileOrDirectory.listFiles())
				success = success && deleteRecursively(child);
		// The && short-circuits: once one child fails, later children are skipped and the folder
		// itself is not deleted. For example, with children a and b, if a fails then b is never
		// visited and the result is false.
		return (success && fileOrDirectory.delete());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		seekBarPreference = (SeekBarPreference)getPreferenceManager().findPreference("storageSpacePerc");

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		// Registered on the default preferences of the stored context; onDestroy must unregister
		// from the same preferences.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onDestroy() {
		// Deferring the restart to here means several setting changes in one visit cause a single
		// service restart.
		if (settingsChanged) {
			MyApplication.lifecycleTracker.stopPlcService();
			MyApplication.lifecycleTracker.startPlcService();
		}
		PreferenceManager.getDefaultSharedPreferences(this.context)
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("activeproject")) {
			MyApplication.lifecycleTracker.stopPlcService();
			MyApplication.lifecycleTracker.startPlcService();
			// The old project's model is discarded before initialize runs, so the menu reread
			// below reflects the newly selected project.
			AppContext.dataModel = null;
			AppContext.initialize();
            UiThreadRunner.initProject(context);
			mainActivity.rereadMenu();
		}

		if (key.equals("settingsViewFullScreen")) {
			showMessage(getString(R.string.RestartAppTitle),
					getString(R.string.RestartAppText));
		}

		if (key.equals("settingsAlarmsEnabled")
				|| key.equals("settingsLogAlarmsEnabled")
				|| key.equals("settingsLogUserActionsEnabled")
				|| key.equals("settingsDatalogsEnabled")
				|| key.equals("remotecommserver")
				|| key.equals("StorageforAlarmsandDatalogs")
				|| key.equals("settingsStorageDatalog")
				|| key.equals("storageSpacePerc")

		) {
			settingsChanged = true;
		}
		if (key.equals("settingsStorageDatalog")) {
			seekBarPreference.refresh();
		}

		if (key.equals("activeprojectdelete")) {
			String settingsDelete = sharedPreferences.getString("activeprojectdelete", "");
			// The empty default means nothing is selected. Resetting the value to empty after a
			// deletion fires this listener again, and the empty check makes that second call a
			// no-op.
			if (settingsDelete != null && !settingsDelete.isEmpty()) {
				File file = new File(
						MyApplication.settings.getProjectsRoot()
								+ "/" + settingsDelete);
				
				try {
					deleteRecursively(file);
				}catch(FileNotFoundException e){}
				populateProjectLists();
				sharedPreferences.edit().putString("activeprojectdelete", "")
						.commit();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Lists are rebuilt on every start, so project folders added or removed elsewhere are
		// shown.
		populateProjectLists();
	}
}
