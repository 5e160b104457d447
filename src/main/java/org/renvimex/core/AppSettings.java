/*
 * Wraps the context's default SharedPreferences and turns stored storage choices into directory
 * paths. getRootPath picks the internal files dir, the registered external SD card or the
 * registered SD card from the storage preference. Project and datalog directories are then built
 * under that root from the active project name, with missing folders created on request. Paths are
 * recomputed on every call, so a changed preference takes effect once refresh has reloaded prefs.
 * The other getters read single flags or strings with fixed defaults.
 */
package org.renvimex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;

import org.renvimex.util.StorageRegistry;

public class AppSettings {

	Context context;
	public SharedPreferences prefs;
	
	public AppSettings(Context context){
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Reads settingsStorageDatalog when dataLog is true and settingsStorageProject otherwise. Both
	 * default to "1", so external storage is chosen only when the selected value trims to "3".
	 */
	private Boolean isExternalStorage(Boolean dataLog){	
		
		String projectStorage = prefs.getString("settingsStorageProject", "1");
		String dataLogStorage = prefs.getString("settingsStorageDatalog", "1");		
		String strUsed = projectStorage;
		
		if(dataLog){
			strUsed = dataLogStorage;
		}
				
		if(strUsed.trim().equalsIgnoreCase("3")){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same preference choice as isExternalStorage but matches "2". The external check
	 * runs first in getRootPath, so "3" never reaches this test.
	 */
	private Boolean isSdCardStorage(Boolean dataLog){
		
		String projectStorage = prefs.getString("settingsStorageProject", "1");
		String dataLogStorage = prefs.getString("settingsStorageDatalog", "1");
		
		String strUsed = projectStorage;
		
		if(dataLog){
			strUsed = dataLogStorage;
		}
				
		if(strUsed.trim().equalsIgnoreCase("2")){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Starts from the internal files dir with a trailing slash and keeps it when the storage dir
	 * is unregistered or the Projects folder cannot be made. For example, "2" with sdCard at
	 * /mnt/sd gives /mnt/sd/renviMex/Projects/.
	 */
	private String getRootPath(Boolean dataLog){
		String rootPath = context.getFilesDir().getAbsolutePath() + "/";
		File sdCard = null;
		
		if(isExternalStorage(dataLog)){
        	sdCard = StorageRegistry.getStorageDirs().get("externalSdCard");
        	if(sdCard != null)
        		sdCard = new File(sdCard, "renviMex");
        	
        	if(sdCard != null){
        		File datalogsDir = new File(sdCard, "Projects");
        		if(!datalogsDir.exists()){
        			Boolean.valueOf(datalogsDir.mkdirs());
        		}
        		// Existence is checked again after mkdirs, so a failed create falls back to the
        		// internal path.
        		if(datalogsDir.exists()){
        			rootPath = datalogsDir.getAbsolutePath() +  "/";
        		}
        	}    	
        } 
		else if(isSdCardStorage(dataLog)){
        	sdCard = StorageRegistry.getStorageDirs().get("sdCard");
        	if(sdCard != null){
        		sdCard = new File(sdCard, "renviMex");
        	}        
        	if(sdCard != null){
        		File datalogsDir = new File(sdCard, "Projects");
        		if(!datalogsDir.exists()){
        			Boolean.valueOf(datalogsDir.mkdirs());
        		}
        		if(datalogsDir.exists()){
        			rootPath = datalogsDir.getAbsolutePath() + "/";
        		}
        	}
		}
		return rootPath;
	}
	
    public Boolean isRunInBackground() {
    	return prefs.getBoolean("settingsRunInBackground", true);
    }

    public void setKey(String key) {
    	prefs.edit().apply();
    	prefs.edit().putString("key",key).commit();
    	prefs.edit().apply();
	}
    
    /**
     * Returns true only when a model is loaded with at least one alarm item and
     * settingsAlarmsEnabled, which defaults to true, is set.
     */
    public Boolean isAlarmsEnabled() {
    	if(AppContext.dataModel == null){
    		return false;
    	}
    	if(AppContext.dataModel.alarms == null){
    		return false;
    	}
    	if(AppContext.dataModel.alarms.items == null){
    		return false;
    	}
    	if(AppContext.dataModel.alarms.items.size() < 1){
    		return false;
    	}
    	if(prefs.getBoolean("settingsAlarmsEnabled", true)){
    		return true;
    	}
    	return false;
	}
    
    public synchronized void setActiveProject(String project) {
    	prefs.edit().apply();
    	prefs.edit().putString("activeproject",project).commit();
	
    }
  
    public Boolean isDatalogsEnabled() {
    	return prefs.getBoolean("settingsDatalogsEnabled", true);
    }
        
    public Boolean isLogAlarmsEnabled(){
    	return prefs.getBoolean("settingsLogAlarmsEnabled", true);
    }
    
    public Boolean isLogUserActionsEnabled(){
    	return prefs.getBoolean("settingsLogUserActionsEnabled", true);
    }
    
    /**
     * Returns -1 when no value has been stored.
     */
    public int getStorageSpacePerc(){
    	return prefs.getInt("storageSpacePerc", -1);
    }
    
    public Boolean isViewFullScreen(){
    	return prefs.getBoolean("settingsViewFullScreen", false);
    }
    
    public String getKey() {
	    return prefs.getString("key", "");
	}
    
    public String getCustomStartupImage() {
	    return prefs.getString("customstartupimage", "");

	}
    
    public String getRemoteCommServer() {
	    return prefs.getString("remotecommserver", "127.0.0.1");
	}
    
    public String getProjectsRoot() {
		return getRootPath(false);
    }

	public File getRootDir() {
		return new File(getProjectsRoot());
	}

    /**
     * Lists subdirectory names of the projects root. The result is null if the root cannot be
     * listed, as File.list does.
     */
    public CharSequence[] listProjectDirs() {
		return getRootDir().list(new ProjectDirFilter(this));
    }

    
    /**
     * Synchronized on this instance together with setActiveProject. Returns DEMO when the key is
     * unset, and also maps a stored "Default" to DEMO.
     */
    public synchronized String getActiveProject(){
	    String project = prefs.getString("activeproject", "DEMO");
	    if(project.equals("Default")){
	    	project = "DEMO";
	    }
	    return project;
    }
    
    /**
     * With root /files/ and project PUMP, returns /files/PUMP/ and creates that folder if it is
     * missing. A failed mkdirs is ignored, and the path is still returned.
     */
    public String getProjectDir(){
    	String rootFolder = getRootPath(false);
    	String projectDir = rootFolder + getActiveProject() + "/";
    	
    	File tmp = new File(projectDir);
    	if(!tmp.exists()){
    		tmp.mkdirs();
    	}
    	return projectDir;
    }
    
    /**
     * Uses the datalog storage preference for the root, so datalogs can sit on a different volume
     * from the project files. Returns <root><project>/Datalogs/ and creates the folder if needed.
     */
    public String getDatalogDir(){
    	String rootFolder = getRootPath(true);
    	String datalogDir = rootFolder + getActiveProject() + "/";
    	
    	File tmp = new File(datalogDir , "Datalogs");
    	if(!tmp.exists()){
    		tmp.mkdirs();
    	}    	
        return tmp.getAbsolutePath() + "/";
    }
    
    public File getProjectDirFile(){
    	return new File(getProjectDir());
    }

    /**
     * The SVG, web root, override and data dirs all resolve to the project dir itself.
     */
    public File getSvgDir(){
    	return getProjectDirFile();
    }

    public File getWebRoot(){
    	return getProjectDirFile();
    }

    public File getOverrideDir(){
    	return getProjectDirFile();
    }

    public File getDataDir(){
    	return getProjectDirFile();
    }

    public CharSequence getProjectInfo(){
    	return getActiveProject();
    }

    public void refresh(){
    	this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    
    /**
     * Reports the size of the volume holding the datalog dir and creates that dir as a side
     * effect. Both factors are cast to long before multiplying so the product cannot overflow an
     * int. For example, 1,000,000 blocks of 4096 bytes divided by 1048576 gives 3906.
     */
    public long getTotalSpaceMb(){
        
    	File usedFile = new File(getDatalogDir());
        final StatFs stat = new StatFs(usedFile.getPath());
        return (long)stat.getBlockCount() * (long)stat.getBlockSize()  / 1048576;
    }
    
}
