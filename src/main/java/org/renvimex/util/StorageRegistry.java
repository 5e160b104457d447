package org.renvimex.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage folders by kind: "sdCard" is the primary external storage, "externalSdCard" the first
 * secondary storage the system names. A kind that is not available has no entry.
 */
public class StorageRegistry {

	public static Map<String, File> getStorageDirs() {
		Map<String, File> dirs = new HashMap<String, File>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dirs.put("sdCard", Environment.getExternalStorageDirectory());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && !secondary.isEmpty()) {
			dirs.put("externalSdCard", new File(secondary.split(":")[0]));
		}
		return dirs;
	}
}
