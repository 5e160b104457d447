package org.renvimex.core;

/**
 * Drops the loaded data model, so that the next AppContext.ensureInitialized() reads the active
 * project again.
 */
public class ProjectLoader {

	public static void load() {
		AppContext.dataModel = null;
	}
}
