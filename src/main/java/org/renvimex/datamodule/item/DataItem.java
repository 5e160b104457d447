package org.renvimex.datamodule.item;

import java.io.Serializable;

import org.renvimex.datamodule.DataModel;
import org.renvimex.datamodule.SerialBase;

/**
 * @description Represents data item configuration
 */
public class DataItem implements Serializable{

	// item name
	private String name = "";

	// item tag
	private String tag = "";

	// item description
	private String desc = "";

	// item source on parent data model
	private SerialBase source = null;

	// index of item on source
	private int index = 0;

	// reference to parent data model
	// warning: must always be set manually
	// must not be serialized!
	private transient DataModel model = null;

	/**
	 * @description Construct data item
	 * @param name Item name
	 * @param desc Item description
	 * @param index Index of data item on source
	 */
	public DataItem(String name, String desc, int index){
		this.name = name;
		this.desc = desc;
		this.index = index;
	}

}
