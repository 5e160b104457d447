/*
 * Style record with font and colors; key starts null and fill color at #EDC240.
 */
package org.renvimex.datamodule;

public class StyleEntry
{
	public String key = null;
	public String font = "";
	public String textColor = "";
	public String background = "";
	public String fillColor = "#EDC240";
}
