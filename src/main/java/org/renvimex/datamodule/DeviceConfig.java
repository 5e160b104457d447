/*
 * Plain record for one placed device: position, size, rotation, wiring slots and value limits.
 */
package org.renvimex.datamodule;

public class DeviceConfig
{
	/**
	 * Reads the static DataModel.root each time an instance is built, so construction throws
	 * NullPointerException while root is null.
	 */
	public Integer rootId = DataModel.root.id;
	public String name = "";
	public String path = "";
	public Integer x = 0;
	public Integer y = 0;
	public String text = "";
	public Boolean visible = false;
	public Integer type = 1026;
	public Integer width = 0;
	public Integer height = 0;
	public Integer rotation = 0;
	public Integer offsetX = 0;
	public Integer offsetY = 0;
	public Integer zIndex = 0;
	public Integer opacity = 0;
	public Boolean locked = false;
	public Integer channel = 0;
	public Integer address = 0;
	/**
	 * Both ID arrays have four slots, all null until filled.
	 */
	public Integer[] inputIds = new Integer[4];
	public Integer[] outputIds = new Integer[4];
	public Integer parentId = -1;
	public String comment ="";
	public Boolean enabled = false;
	public String unit = "";
	public String minValue = "";
	public String maxValue = "";
}
