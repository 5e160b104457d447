/*
 * Plain record of a component's display attributes; groupIndex starts at -1, and styles starts
 * null rather than empty.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;

public class ComponentInfo
{
	public String name = "";
	public String description = ""; 
	public Integer order = 0;
	public String icon = "";
	public Integer width = 0;
	public Integer height = 0;
	public boolean hidden = false;
	public Integer groupIndex = -1;
	public Integer level = 1;
	public Boolean active = true;
	public ArrayList<StyleEntry> styles = null;
}
