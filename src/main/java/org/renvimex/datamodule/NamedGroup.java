/*
 * Named, captioned group of entries; both constructors start with an empty entry list.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;

public class NamedGroup
{
	public String name = "";
	public String caption = "";
	public ArrayList<GroupEntry> entries = new ArrayList<GroupEntry>();
	
	public NamedGroup() {
	}

	public NamedGroup(String name, String caption)
	{
		this.name = name;
		this.caption = caption;
	}
}
