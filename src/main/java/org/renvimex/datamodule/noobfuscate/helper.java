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
		List<datalogView> pushTags = null;
		
		ArrayList<datalogView> initDefList = new ArrayList<datalogView>();
		String storeTags = AppContext.dataModel.projectDir.getAbsolutePath() + File.separatorChar + "datalogViews.txt";
		
			try {
				if(new File(storeTags).exists()){ // Json
					
					char[] buffer = new char[(int) new File(storeTags).length()];
	    			BufferedReader in = null;
				    try {
				        in = new BufferedReader(new InputStreamReader(new FileInputStream(storeTags), "UTF-8"));
				        in.read(buffer);
				        
				    } catch (final Exception e) {
				        
				    } finally {
				        try {
				            in.close();
				        } catch (final Exception e) {
				            
				        }
				    }

				    // Json
				    String emailString = new String(buffer);
				    emailString = emailString.replaceAll("[^\\p{Print}]", "");
				    pushTags = Arrays.asList(new Gson().fromJson(emailString, datalogView[].class));    	
				    
				    // failures here keep the parsed views and are not logged
				    try {
				    	for(datalogView view : pushTags){
				    		new Gson().toJson(view, datalogView.class);
				    		view.json=emailString;
				    	}
				    } catch (Exception e) {
				    	
				    }
				}
			}catch (Exception e) {
				EditorPaths.logException(e);
			}
		
		if(pushTags != null){
			AppContext.dataModel.datalogViews = pushTags;
		}else{
			AppContext.dataModel.datalogViews = initDefList;
		}
	}
}
