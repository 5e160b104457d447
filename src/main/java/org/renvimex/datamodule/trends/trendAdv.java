/*
 * Public-field holder for an advanced trend definition and its tag list. Its defaults are refresh
 * 1000, number 100, autoscale on, and min and max of 0.0 and 100.0.
 */
package org.renvimex.datamodule.trends;

import java.util.ArrayList;
import java.util.List;

public class trendAdv {
	
	public String name = ""; // Title
	public String desc = ""; // Description
	public Integer refresh = 1000;
	public Integer number = 100;
	public Integer viewAccess = -1;
	public Integer smoothed = 0;
	public Boolean autoscale = true;
	public Double min = 0.0;
	public Double max = 100.0;
	
	public List<trendAdvTag> tags = new ArrayList<trendAdvTag>();
	public String json = "";
}
