/*
 * Gathers a project's device, source, tag and name lists together with its item data.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;

public class ProjectData 
{
	//  Lists
	public ArrayList<NamedGroup> devices = new ArrayList<NamedGroup>();
	public ArrayList<NamedGroup> sources = new ArrayList<NamedGroup>();
	public ArrayList<ScalingEntry> tags = new ArrayList<ScalingEntry>();
	public ArrayList<KeyValue> inputNames = new ArrayList<KeyValue>();
	public ArrayList<KeyValue> outputNames = new ArrayList<KeyValue>();
	public ArrayList<String> names = new ArrayList<String>();
	// Data
	public ItemLists data = new ItemLists();
    
    /**
     * Empties tags, inputNames, outputNames and names only; devices, sources and data keep their
     * contents.
     */
    public void clearLists()
	{
    	tags.clear();
    	inputNames.clear();
    	outputNames.clear();
    	names.clear();
	}
}
