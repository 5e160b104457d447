package org.renvimex.datamodule.noobfuscate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.renvimex.datamodule.Datalog;

public class DatalogFromJson {

	/**
	 * Loads Datalog objects from provided file in JSON format
	 * 
	 * @param dataLogFile file to read
	 * @return list of datalogs
	 */
	public static List<Datalog> getDatalogs (File dataLogFile) {
		List<Datalog> toReturn = new ArrayList<Datalog>();
		
		String json = loadFile(dataLogFile);

		if (json == null) {
			return toReturn;
		}

		return getDatalogs(json);
	}
	
	/**
	 * Loads Datalog objects from provided string in JSON format
	 * 
	 * @param jsonString JSON text
	 * @return list of datalogs, empty if parsing failed
	 */
	public static List<Datalog> getDatalogs (String jsonString) {
		List<Datalog> toReturn = new ArrayList<Datalog>();

		Gson gson = new Gson();

		try {
			toReturn = gson.fromJson(jsonString, new DatalogListType().getType());
		} catch (Exception e) {

		}

		// Gson gives null for empty input, such as a missing file
		if (toReturn == null) {
			toReturn = new ArrayList<Datalog>();
		}

		return toReturn;
	}
	
	/**
	 * Loads given file into string
	 * 
	 * @param file file to read
	 * @return file content, null if reading failed
	 */
	protected static String loadFile(File file) {
		StringBuilder file_data = new StringBuilder();
			
		try {
			
			if ( file.exists() ) {
				FileReader fileR = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileR);
	
				String line = "";
	
				while ( ( line = reader.readLine() ) != null ) {
					file_data.append(line);
				}
	
				fileR.close();
			}

		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return (file_data.toString());
	}

	static final class DatalogListType extends TypeToken<List<Datalog>>
	{
		DatalogListType()
		{
		}
	}
}
