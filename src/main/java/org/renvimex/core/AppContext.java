/*
 * Holds the process-wide data model and a lookup from file extension to MIME type. initialize
 * builds a new model from the active project directory, loads it and logs out any current user.
 * ensureInitialized calls initialize only while no model exists, and findView searches the loaded
 * model's views.
 */
package org.renvimex.core;

import java.io.File;
import java.util.HashMap;

import org.renvimex.AppSettings;
import org.renvimex.app.MyApplication;
import org.renvimex.datamodule.DataModel;
import org.renvimex.datamodule.ViewItem;

public class AppContext {

	public static DataModel dataModel;
	public static boolean writeEnabled = true;
	
	public static HashMap<String, String> mimeTypes = new HashMap<String, String>(5);
	static {
		mimeTypes.put("js", "application/x-javascript");
		mimeTypes.put("css", "text/css");
		mimeTypes.put("html", "text/html");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("txt", "text/plain");
	}
	
	/**
	 * Keys have no leading dot, so callers pass "png" rather than ".png". Any extension not among
	 * the six mapped ones falls back to application/octet-stream; for example, "svg" gives
	 * octet-stream.
	 */
	public static String getMimeType(String extension){
		String mimeType = mimeTypes.get(extension);
		if(mimeType == null){
			mimeType= "application/octet-stream";
		}
		return mimeType;
	}
	
	public static void initialize(){
		dataModel = new DataModel();
		dataModel.projectDir = new File(MyApplication.settings.getProjectDir());
		dataModel.load();
		Login.logout();
	}
	
	/**
	 * Returns a view named <code>name</code>
	 */
	public static ViewItem findView(String name) {
		// Scans in list order and returns the first view that matches. A view matches by exact
		// name, or when both names are equal after AppSettings.stripLeadingDigits is applied to
		// each.
		for(ViewItem view : dataModel.views){
			if(view.name.equals(name)
					|| AppSettings.stripLeadingDigits(name).equals(AppSettings.stripLeadingDigits(view.name))){
				return view;
			}			
		}
		return null;
	}
	
	public static void ensureInitialized() {
		if(AppContext.dataModel == null){
			AppContext.initialize();
		}
	}
}
