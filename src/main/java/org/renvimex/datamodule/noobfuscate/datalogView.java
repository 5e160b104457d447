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
	
	public void copy(datalogView source){
		this.name = new String(source.name);
		this.desc = new String(source.desc);
		this.datalog = new String(source.datalog);
		
		this.datalogTags = new ArrayList<String>();
		for(String tag : source.datalogTags){
			this.datalogTags.add(new String(tag));
		}
		
		this.json = new String(source.json);		
	}
	
	/* Holds the json text this view was deserialized from */
	public String json = "";
}
