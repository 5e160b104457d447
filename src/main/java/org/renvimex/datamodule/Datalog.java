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
	/**
	 * 31536000 seconds is 365 days.
	 */
	public Integer retention = 31536000;
	public List<DatalogEntry> rows = new ArrayList<DatalogEntry>();
	public IdAllocator idAllocator = new IdAllocator();	

	public Datalog()
	{


	}


	public Datalog(Boolean v, Integer order, String title)
	{
		this.active = v;
		this.order = order;
		this.title = title;
	}

	/**
	 * Copies every argument as given, with no null checks and no fallback to the field defaults.
	 */
	public Datalog(Boolean v, Integer order, String title, Long o, Long i, Boolean e, String u, Boolean s, Integer p1, Integer p2, Integer p, Integer d, String r, Integer s2)
	{
		this.active = v;
		this.order = order;
		this.title = title;
		this.timeout = o;
		this.interval = i;
		this.enabled = e;
		this.url = u;
		this.secure = s;
		this.port1 = p1;
		this.port2 = p2;
		this.port = p;
		this.deviceId = d;
		this.script = r;
		this.retention = s2;
	}

	public boolean refreshResults()
	{
		// Reset first so the return value reports only IDs allocated during this pass.
		idAllocator.dirty=false;

		for(DatalogEntry tag : rows)
		{
			// Rows with equal expressions share one ID. Once all IDs are used, new expressions get
			// "0".
			tag.result = idAllocator.getOrAssign(tag.expression).toString();
		}

		return idAllocator.dirty;
	}
}
