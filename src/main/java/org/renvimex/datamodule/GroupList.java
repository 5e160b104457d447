/*
 * Builds a fixed array of ten Group objects whose names come from the localized resource bundle.
 */
package org.renvimex.datamodule;

import java.util.ResourceBundle;

public class GroupList
{
	public Group[] groups = null;

	// Creates the ten groups with their localized names
	public GroupList()
	{
		// A missing bundle or a missing GROUPNAME key makes this constructor throw
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/datamodule/Bundle");
		groups = new Group[10];
		groups[0] = new Group(bundle.getString("GROUPNAME0"));
		groups[1] = new Group(bundle.getString("GROUPNAME1"));
		groups[2] = new Group(bundle.getString("GROUPNAME2"));
		groups[3] = new Group(bundle.getString("GROUPNAME3"));
		groups[4] = new Group(bundle.getString("GROUPNAME4"));
		groups[5] = new Group(bundle.getString("GROUPNAME5"));
		groups[6] = new Group(bundle.getString("GROUPNAME6"));
		groups[7] = new Group(bundle.getString("GROUPNAME7"));
		groups[8] = new Group(bundle.getString("GROUPNAME8"));
		groups[9] = new Group(bundle.getString("GROUPNAME9"));
		 
	}


}
