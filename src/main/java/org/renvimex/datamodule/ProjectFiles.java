/*
 * Loads project side files: values from viewTrq.json are merged into existing view items, and data
 * logs are read from datalogs.json in the settings' data directory.
 */
package org.renvimex.datamodule;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import org.renvimex.AppInitializer;
import org.renvimex.AppSettings;
import org.renvimex.app.MyApplication;
import org.renvimex.datamodule.marker.Marker;
import org.renvimex.datamodule.noobfuscate.DatalogFromJson;

public class ProjectFiles 
{	
	public static Boolean enabled=true;
	void reset()
	{
	}

	/**
	 * Parses a JSON object that maps view names to lists, and sets extra on each view whose name,
	 * passed through AppSettings.stripLeadingDigits, equals a key ignoring case.
	 */
	public static void loadViewTrq(File projectDir, ArrayList<ViewItem> views)
	{
		HashMap<String, ArrayList> trqValues = new HashMap<>();
		
		String json = AppInitializer.readFile( new File(projectDir, "viewTrq.json") );
		// A null or empty read leaves every view unchanged.
		if( json==null || json.isEmpty() )
		{
			return;
		}
		
		// The token keeps the HashMap<String, ArrayList> generics that Gson needs at runtime.
		Type mapType = new HashMapTypeToken().getType();
		
		// Any exception, such as malformed JSON, ends the load silently.
		try 
		{
			// Parse the file content
			trqValues = new Gson().fromJson(json, mapType);
			
			if(trqValues==null || trqValues.size()<=0)
			{
				return;
			}
			
			// Several views may match one key, and all of them receive the same list instance.
			for(String key : trqValues.keySet())
			{
				ArrayList extraValues = trqValues.get(key);
				
				for(int j=0; j<views.size(); j++)
				{
					ViewItem viewItem = views.get(j);
					if( AppSettings.stripLeadingDigits(viewItem.name).equalsIgnoreCase( key ) )
					{
						viewItem.extra = extraValues;
					}
				}
			}	
		} 
		catch (Exception e) 
		{
		}
	}
	
	public static List<Datalog> loadDatalogs()
	{		
		// The path is resolved against MyApplication.settings.getDataDir() on every call.
		return DatalogFromJson.getDatalogs(new File( MyApplication.settings.getDataDir(), "datalogs.json" ));
	}

	public static ArrayList<String> splitList( String listString )
	{
		return null;
	}
	
	static  Marker loadDeviceList( File fileInput, Marker selectedNode, ArrayList<DeviceConfig> views )
	{
		return null;
	}
}
