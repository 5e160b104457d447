/*
 * Name paired with a size stored as a Long, starting at 0.
 */
package org.renvimex.datamodule;

public class SizedEntry
{
	public String name = "";
	public Long size = 0L;
}
