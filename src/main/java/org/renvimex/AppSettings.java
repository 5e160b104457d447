package org.renvimex;

import java.io.File;

/**
 * App-wide state shared by the screens: the registration limit, the current view and table
 * page, the logged-in session and the app's folders.
 */
public class AppSettings {

	public static int maxRetries = 0;
	public static boolean showNotifications = true;
	public static boolean offlineMode = false;
	public static boolean autoReconnect = false;

	public static String projectName;
	public static String serverHost;
	public static String serverPort;
	public static String username;
	public static String password;
	public static String sessionId;
	public static String projectPath;

	public static String pathSeparator = "/";
	public static File cacheDir;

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
