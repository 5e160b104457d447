package org.renvimex.datamodule.noobfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * @description Represents custom datalog view
 */
public class datalogView{
	/* View name
	 * 
	 * Description of the view
	 * 
	 * Datalog this view is based on
	 * 
	 * List of tags which make up this view
	 */
	
	
	public datalogView(){
		
	}
	
	public datalogView(String name, String desc, String datalog, ArrayList<String> viewTags){
		this.name = name;
		this.desc = desc;
		this.datalog = datalog;
		this.datalogTags = viewTags;
	}
	
	
	public String name;
	public String desc;
	public String datalog;
	
	/* Holds list of all available tags this view is based on */
	public List<String> datalogTags = new ArrayList<String>();
	
	public void copy(datalogView clone){
		this.name = new String(clone.name);
		this.desc = new String(clone.desc);
		this.datalog = new String(clone.datalog);
		
		this.datalogTags = new ArrayList<String>();
		for(String tmpStr : clone.datalogTags){
			this.datalogTags.add(new String(tmpStr));
		}
		
		this.json = new String(clone.json);		
	}
	
	/* Holds the json text this view was deserialized from */
	public String json = "";
}
