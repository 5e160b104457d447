package org.renvimex.datamodule;

import java.io.Serializable;

// An ID with a flag that is set when the ID was assigned explicitly.
public class IdEntry implements Serializable
{
	/**
	 * True for IDs set through setId, false for those allocated by getOrAssign.
	 */
	public Boolean locked = false;
	public Integer id = 1;

	public IdEntry(Integer id, Boolean lockedState)
	{
		this.id = id;
		this.locked = lockedState;
	}
}
