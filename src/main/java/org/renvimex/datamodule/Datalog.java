/*
 * Holds one data log's connection and timing settings plus its rows, and gives each row a numeric
 * ID for its expression through its own IdAllocator. The no-argument constructor keeps every
 * default, the three-argument one sets only active, order and title, and the full one copies each
 * argument as given, nulls included.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;
import java.util.List;

public class Datalog
{
	public Integer order = 1;
	public String title = "";
	public Long timeout = 5000L;
	public Long interval = 5000L;
	public Boolean enabled = false;
	public String url = "";
	public Boolean secure = false;
	public Integer port1 = 0;
	public Integer port2 = 0;
	public Integer port = 80;
	public Boolean active = false;
	public Integer deviceId = -1;
	public String script = "script";
	public Integer retention = 31536000;
	public List<DatalogEntry> rows = new ArrayList<DatalogEntry>();
	public IdAllocator idAllocator = new IdAllocator();	

	public Datalog()
	{


	}


	public Datalog(Boolean active, Integer order, String title)
	{
		this.active = active;
		this.order = order;
		this.title = title;
	}

	public Datalog(Boolean active, Integer order, String title, Long timeout, Long interval, Boolean enabled, String url, Boolean secure, Integer port1, Integer port2, Integer port, Integer deviceId, String script, Integer retention)
	{
		this.active = active;
		this.order = order;
		this.title = title;
		this.timeout = timeout;
		this.interval = interval;
		this.enabled = enabled;
		this.url = url;
		this.secure = secure;
		this.port1 = port1;
		this.port2 = port2;
		this.port = port;
		this.deviceId = deviceId;
		this.script = script;
		this.retention = retention;
	}

	public boolean refreshResults()
	{
		// Clearing dirty first makes the return value report only new allocations from this pass,
		// because getOrAssign sets it only when it hands out a new ID.
		idAllocator.dirty=false;

		for(DatalogEntry tag : rows)
		{
			// Rows with equal expressions share one ID; once all 65535 IDs are taken, a new
			// expression gets "0".
			tag.result = idAllocator.getOrAssign(tag.expression).toString();
		}

		return idAllocator.dirty;
	}
}
