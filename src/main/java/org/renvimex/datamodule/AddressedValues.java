package org.renvimex.datamodule;

import java.util.ArrayList;

/**
 * 
 * Holds entries whose values are numeric IDs allocated for their keys.
 * 
 * **/
public class AddressedValues
{
	public ArrayList<Account> entries = new ArrayList<Account>();
	public IdAllocator idAllocator = new IdAllocator();
	
	/**
	 * 
	 * Assigns each entry the ID allocated for its key.
	 * 
	 * @return always true.
	 * 
	 * **/
	public boolean refreshValues()
	{
		// A key not seen before gets the lowest free ID. Once all IDs are taken, the value becomes
		// "0".
		for (Account account : entries) {
			account.value = idAllocator.getOrAssign(account.key).toString();
		}
		return true;
	}
	
}
