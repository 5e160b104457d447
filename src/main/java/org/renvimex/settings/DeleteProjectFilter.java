/*
 * Filename filter that accepts an entry only when it is a directory, so listing the project root
 * yields project folder names.
 */
package org.renvimex.settings;

import java.io.File;
import java.io.FilenameFilter;

class DeleteProjectFilter implements FilenameFilter {
	DeleteProjectFilter(SettingsFragment settingsFragment) {
		super();
		this.settingsFragment = settingsFragment;
	}

	final SettingsFragment settingsFragment;

	@Override
	public boolean accept(File dir, String filename) {
		File f = new File(dir, filename);
		return f.isDirectory();
	}
}
