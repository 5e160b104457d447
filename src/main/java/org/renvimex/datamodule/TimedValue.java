/*
 * Named record with a Long timestamp starting at 0 and an enabled flag.
 */
package org.renvimex.datamodule;

public class TimedValue
{
	public String name = "";
	public Long timestamp = 0L;
	public Boolean enabled = false;
}
