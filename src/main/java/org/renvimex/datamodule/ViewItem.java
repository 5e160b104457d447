/*
 * Describes one view's position, access levels and display options; name, type, order, path,
 * visible, x and y start null.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;

public class ViewItem 
{
	public String name;
	public String type;
	public Integer order;	
	public String path;
	public Boolean visible;	
	public Integer x;
	public Integer y;	
	public String label = "";
	public String description = "";
	public Boolean selected = false;
	public String fitMode = "fittopage";
	public Boolean enabled = true;
	// Values loaded from viewTrq.json
	public ArrayList extra = null;
	public Integer viewAccess = -1;
	public Integer writeAccess = -1;
}
