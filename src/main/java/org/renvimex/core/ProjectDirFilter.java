/*
 * A File.list filter that accepts an entry only when it is a directory. The stored settings are
 * not consulted in accept.
 */
package org.renvimex.core;

import java.io.File;
import java.io.FilenameFilter;

class ProjectDirFilter implements FilenameFilter  {
	final AppSettings settings;
	ProjectDirFilter(AppSettings settings) {
		this.settings = settings;
	}
	@Override
	public boolean accept(File dir, String filename) {
		File file = new File(dir, filename);
		return file.isDirectory();
	}
}
