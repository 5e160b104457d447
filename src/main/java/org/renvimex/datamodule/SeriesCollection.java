/*
 * Keeps series configurations and gives each a numeric ID, keyed by its toKey string.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;

public class SeriesCollection
{
	public ArrayList<SeriesConfig> series = new ArrayList<SeriesConfig>();
	
	public IdAllocator idAllocator = new IdAllocator();
	
	
	// Refresh result values using the id allocator
	public boolean refreshResults()
	{
		// Reset so the result is true only when this pass allocated a new ID.
		idAllocator.dirty=false;
		
		for(SeriesConfig series : this.series)
		{
			series.result = idAllocator.getOrAssign(series.toKey()).toString();
		}
		
		return idAllocator.dirty;
	}	
}
