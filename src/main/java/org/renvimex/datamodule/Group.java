/*
 * Named group record; id starts at "0" and status at "NO".
 */
package org.renvimex.datamodule;

public class Group{		
	public String name = "";		
	public String id = "0";	
	public String status = "NO";
	public Group(String name)
	{
		this.name = name;
	}
	 
}
