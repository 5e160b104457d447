/*
 * Gson TypeToken capturing List<datalogView> so the generic element type survives erasure; the
 * DataModel argument is only stored.
 */
package org.renvimex.datamodule;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.renvimex.datamodule.noobfuscate.datalogView;

class DatalogViewListType extends TypeToken<List<datalogView>>
{
	final DataModel owner;

	DatalogViewListType(DataModel dataModel)
	{
		super();
		this.owner = dataModel;
	}
}
