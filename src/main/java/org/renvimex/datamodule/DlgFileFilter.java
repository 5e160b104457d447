package org.renvimex.datamodule;

import java.io.File;
import java.io.FilenameFilter;

class DlgFileFilter implements FilenameFilter
{
	final DataModel owner;

	DlgFileFilter(DataModel dataModelInput)
	{
		super();
		this.owner = dataModelInput;
	}


	@Override
	public boolean accept(File file, String filename)
	{
		// The match is case-insensitive, so ".DLG" also passes. The directory argument is not
		// consulted.
		return filename.toLowerCase().endsWith(".dlg");
	}
}
