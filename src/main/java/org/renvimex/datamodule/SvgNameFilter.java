/*
 * Accepts file names ending in .svg, ignoring case and checking only the name; the DataModel is
 * just stored.
 */
package org.renvimex.datamodule;

import java.io.File;
import java.io.FilenameFilter;

class SvgNameFilter implements FilenameFilter
{
	final DataModel owner;

	SvgNameFilter(DataModel dataModel)
	{
		super();
		this.owner = dataModel;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(".svg");
	}
}
