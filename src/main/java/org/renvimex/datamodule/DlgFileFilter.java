/*
 * FilenameFilter accepting names that end in .dlg in any letter case; the directory and the stored
 * DataModel are ignored.
 */
package org.renvimex.datamodule;

import java.io.File;
import java.io.FilenameFilter;

class DlgFileFilter implements FilenameFilter
{
	final DataModel owner;

	DlgFileFilter(DataModel dataModel)
	{
		super();
		this.owner = dataModel;
	}


	@Override
	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(".dlg");
	}
}
