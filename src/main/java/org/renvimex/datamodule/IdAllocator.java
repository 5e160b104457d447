package org.renvimex.datamodule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

// Allocates numeric IDs (1..65535) to string keys.
public class IdAllocator implements Serializable
{
	static final Long serialVersion = 2052013L;
	// Map of keys to their ID entries.
	private HashMap<String,IdEntry> idMap = new HashMap<String,IdEntry>();

	// allocatedIds holds the IDs in use, availableIds the IDs still available
	private transient TreeMap<Integer,Integer> allocatedIds=null;
	/**
	 * nextFreeId takes the smallest key of availableIds.
	 */
	private transient TreeMap<Integer,Integer> availableIds=null;
	/**
	 * Set only when getOrAssign allocates a new ID. Callers reset it before a refresh pass.
	 */
	public transient Boolean dirty=false;
	
	/**
	 * Retrieves the next available free ID.
	 * 
	 * @return The next available free ID, or 0 if none is left.
	 */
	private Integer nextFreeId()
	{
		// Both sets are transient, so after deserialization they are null and must be rebuilt from
		// idMap.
		if(allocatedIds==null || availableIds==null)
		{
			rebuildFreeIds();
		}
		
		Integer nextFreeId = 0;
		
		try
		{
			// An empty set throws NoSuchElementException, which is mapped to 0 for "none left".
			nextFreeId = availableIds.firstKey();
		}
		catch(Exception ex)
		{
			nextFreeId = 0;
		}
		
		return nextFreeId;
	}

	/**
	 * Rebuilds the ID sets based on the current id map.
	 * 
	 * @return void
	 */
	private void rebuildFreeIds()
	{
		allocatedIds = new TreeMap<Integer,Integer>();
		availableIds = new TreeMap<Integer,Integer>();

		// IDs run from 1 to 65535. 0 is never allocated, so it can signal exhaustion.
		for(int j=1; j<0x10000; j++)
		{
			availableIds.put(j, 0);
		}

		// Every ID held in idMap leaves the unallocated set.
		for (Map.Entry<String, IdEntry> entry : idMap.entrySet())
		{
			IdEntry idEntry = entry.getValue();

			allocatedIds.put(idEntry.id, 0);
			availableIds.remove(idEntry.id);
		}
	}

	/**
	 * Retrieves the ID for a given tag key. If the tag key doesn't exist, allocates a new ID.
	 * 
	 * @param tagKey The key of the tag.
	 * @return The ID associated with the given tag key.
	 */
	public Integer getOrAssign(String tagKey){
		// An existing key always keeps its ID, so repeated calls return the same number.
		IdEntry idEntry = idMap.get(tagKey);

		if( idEntry==null )
		{
			// Allocate new Id
			Integer allocatedId = nextFreeId();

			// 0 means all 65535 IDs are taken. The key is then not stored, and 0 is returned.
			if( allocatedId.intValue() > 0 )
			{
				dirty=true;

				// Allocated IDs are stored unlocked, unlike those from setId.
				idMap.put(tagKey, new IdEntry(allocatedId, false));
				allocatedIds.put(allocatedId, 0);
				availableIds.remove(allocatedId);
				return allocatedId;
			}

			return 0;
		}

		return idEntry.id;
	}

	/**
	 * Sets the ID for a given tag key and updates the ID sets accordingly.
	 * A key that held this ID before gets a new one.
	 * 
	 * @param tagKey The key of the tag.
	 * @param id The new ID for the tag key.
	 * @return void
	 */
	public void setId(String tagKey, Integer id)
	{
		String displacedKey = "";

		boolean idChanged = true;
		boolean removeId = true;
		int passesLeft = 100;

		// Each pass removes at most one entry matching the key or the ID, then restarts, because
		// removal breaks the iterator. Passes are capped at 100.
		while(--passesLeft>=0 && removeId)
		{
			removeId = false;

			Iterator<Map.Entry<String, IdEntry>> iterator = idMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, IdEntry> entry = iterator.next();
				String entryKey = entry.getKey();
				IdEntry idEntry = entry.getValue();

				if(entryKey.equals(tagKey) || idEntry.id.intValue()==id.intValue())
				{
					// The key already holds this ID, so nothing is removed or stored and no
					// rebuild happens.
					if( entryKey.equals(tagKey) && idEntry.id.intValue()==id.intValue())
					{
						removeId=false;
						idChanged=false;
						break;
					}
					else if(idEntry.id.intValue()==id.intValue())
					{
						// Remembers the key that loses this ID so it can get a new one below.
						displacedKey=entryKey;
					}

					removeId=true;
					idMap.remove(entryKey);
					break;
				}
			}
		}

		if(idChanged)
		{
			idMap.put(tagKey, new IdEntry(id,true));
		}
		if(!displacedKey.isEmpty())
		{
			// This runs after tagKey holds id, so the displaced key receives a different
			// ID.
			getOrAssign(displacedKey);
		}
		if(idChanged || !displacedKey.isEmpty())
		{
			// Rebuilding resyncs both sets with idMap, which frees any ID that tagKey held before.
			rebuildFreeIds();
		}
	}
}
