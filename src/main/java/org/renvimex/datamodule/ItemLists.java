/*
 * Three separate lists of value entries for inputs, outputs and alarms, each starting empty.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;
import java.util.List;

public class ItemLists
{
	public List<ValueEntry> inputs = new ArrayList<ValueEntry>();
	public List<ValueEntry> outputs = new ArrayList<ValueEntry>();
	public List<ValueEntry> alarms = new ArrayList<ValueEntry>();
	
}
