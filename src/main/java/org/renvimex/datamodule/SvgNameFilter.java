package org.renvimex.datamodule;

import java.io.File;
import java.io.FilenameFilter;

class SvgNameFilter implements FilenameFilter
{
	final DataModel owner;

	SvgNameFilter(DataModel paramDataModel)
	{
		super();
		this.owner = paramDataModel;
	}

	@Override
	public boolean accept(File paramFile, String paramString)
	{
		// Case-insensitive, so "a.SVG" is accepted. The directory argument is not consulted.
		return paramString.toLowerCase().endsWith(".svg");
	}
}
