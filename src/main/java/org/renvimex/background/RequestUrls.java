/*
 * Builds query strings for server requests; each starts with a "t" code that selects the request
 * kind and carries the current project name from AppContext as "prj".
 */
package org.renvimex.background;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renvimex.model.TagRequest;
import org.renvimex.core.AppContext;
import org.renvimex.core.Login;

public class RequestUrls {

	public static String buildProjectUrl() {
		return "t=12&prj=" + AppContext.dataModel.projectConfig.projectName;
	}

	public static String buildItemUrl(int id) {
		return "t=11&prj=" + AppContext.dataModel.projectConfig.projectName
				+ "&id=" + id + "&userID=" + Login.getAccountIndex();
	}

	/**
	 * Returns null when config is null or has no tag ids; otherwise it joins the ids with
	 * semicolons, so ids {4, 7} in project P give "t=0&rq=4;7&prj=P".
	 */
	public static String buildRequestUrl(TagRequest config) {
		String data = null;
		if (config != null && config.tagIds.length > 0) {
			// Overwrites config.path with the current project name, a change the caller's object
			// keeps.
			config.path = AppContext.dataModel.projectConfig.projectName;
			data = "t=0&rq=";
			for (int i = 0; i < config.tagIds.length; i++) {
				data += config.tagIds[i];
				if (i != config.tagIds.length - 1) {
					data += ";";
				}
			}
			data += "&prj=" + config.path;
			// The param is URL-encoded and added as "p" only when it is non-empty.
			if (config.param != null && config.param.length() > 0) {
				try {
					data += "&p="
							+ URLEncoder.encode(config.param, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					Logger.getLogger(RequestUrls.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
		}
		return data;
	}

	public static String buildSeverityUrl(int severity) {
		// The "sev" parameter is added only for positive severities; zero or negative values omit
		// it.
		if (severity > 0) {
			return "t=10&prj=" + AppContext.dataModel.projectConfig.projectName + "&sev=" + severity;
		} else {
			return "t=10&prj=" + AppContext.dataModel.projectConfig.projectName;
		}
	}
}
