/*
 * Loads datalog view definitions from datalogViews.txt in the model's project dir into
 * AppContext.dataModel.datalogViews. That model must already be set up, as by
 * AppContext.initialize. The previous list is replaced either by the parsed array or by an empty
 * list when the file is missing or cannot be read or parsed.
 */
package org.renvimex.datamodule.noobfuscate;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renvimex.datamodule.EditorPaths;
import org.renvimex.core.AppContext;

public class helper {

	/* Deserialize datalog view objects from file system (./project/datalogViews.txt) */
	public static void readDatalogViews(){
		List<datalogView> views = null;
		
		ArrayList<datalogView> initDefList = new ArrayList<datalogView>();
		String path = AppContext.dataModel.projectDir.getAbsolutePath() + File.separatorChar + "datalogViews.txt";
		
			try {
				if(new File(path).exists()){ // Json
					
					// The buffer is sized by the file's byte length. Multibyte UTF-8 decodes to
					// fewer chars, leaving NUL padding at the end that the printable filter below
					// removes.
					char[] buffer = new char[(int) new File(path).length()];
	    			BufferedReader in = null;
				    try {
				        in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
				        in.read(buffer);
				        
				    } catch (final Exception e) {
				        
				    } finally {
				        try {
				            in.close();
				        } catch (final Exception e) {
				            
				        }
				    }

				    // Json
				    String json = new String(buffer);
				    // Java's \p{Print} is printable ASCII, so this strips NUL padding, newlines,
				    // tabs and any non-ASCII characters before Gson parses the text.
				    json = json.replaceAll("[^\\p{Print}]", "");
				    views = Arrays.asList(new Gson().fromJson(json, datalogView[].class));    	
				    
				    // failures here keep the parsed views and are not logged
				    try {
				    	for(datalogView view : views){
				    		new Gson().toJson(view, datalogView.class);
				    		// Each view stores the whole file's text, not only its own array
				    		// element.
				    		view.json=json;
				    	}
				    } catch (Exception e) {
				    	
				    }
				}
			}catch (Exception e) {
				EditorPaths.logException(e);
			}
		
		// Views stays null when reading or parsing threw, so the model then gets the empty list.
		if(views != null){
			AppContext.dataModel.datalogViews = views;
		}else{
			AppContext.dataModel.datalogViews = initDefList;
		}
	}
}
