package org.renvimex;

import java.io.File;

/**
 * App-wide state shared by the screens: the registration limit, the start-action flag, the
 * view and table page to show and the app's files folder.
 */
public class AppSettings {

	public static int maxRetries = 0;
	public static boolean startActionPending = true;
	public static boolean offlineMode = false;
	public static boolean alarmHistoryMode = false;

	public static String viewName;
	public static String viewMode;
	public static String viewInitParam;
	public static String viewSubtitle;
	public static String tableItemName;
	public static String tableItemDesc;
	public static String tableType;

	public static String filesPath = "/";
	public static File filesDir;

	/**
	 * Drops the order prefix of a name, e.g. "3_Pump" gives "Pump". Names without a digit prefix
	 * followed by "_" are returned unchanged.
	 */
	public static String stripLeadingDigits(String name) {
		int i = 0;
		while (i < name.length() && Character.isDigit(name.charAt(i))) {
			i++;
		}
		if (i > 0 && i < name.length() && name.charAt(i) == '_') {
			return name.substring(i + 1);
		}
		return name;
	}

	public static String dateFormatPattern() {
		return "yyyy-MM-dd HH:mm:ss";
	}
}
