/*
 * Public-field holder for one trend tag. Color defaults to #EDC240 and the other fields to empty
 * strings.
 */
package org.renvimex.datamodule.trends;

public class trendAdvTag {
	public String tag = "";
	public String address = "";
	public String desc = "";
	public String unit = "";
	public String color = "#EDC240";
	public String style = "";
}
