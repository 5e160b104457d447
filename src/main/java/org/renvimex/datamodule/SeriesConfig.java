/*
 * Describes one recorded series as string fields: source, limits, scaling, display and alarm
 * options. toKey joins device, label, state and comment, and SeriesCollection stores the ID it
 * allocates for that key in result.
 */
package org.renvimex.datamodule;

public class SeriesConfig
{
	public String id = "0";
	public String label = "";
	public String state = "on";
	public String comment = "";	
	public String device = "";	
	public String channel = "";	
	public String minValue = "0";	
	public String maxValue = "0";	
	public String scale = "100";	
	public String offset = "0";	
	public String unitText = "";	
	public String decimals = "0";
	public String mode = "NO";
	public String note = "";
	// ID allocated for the key built by toKey()
	public String result = "0";
	public String pattern = "#.##";
	public String deadband = "0";
	public String alarmHigh = "NO";
	public String alarmLow = "NO";
	public String onMode = "NO";
	public String warnOn = "NO";
	public String errOn = "NO";
	/**
	 * Ten flags, each "NO" by default.
	 */
	public String[] groupFlags = {"NO", "NO", "NO", "NO", "NO", "NO", "NO", "NO", "NO", "NO"};

	public SeriesConfig()
	{
	}

	/**
	 * Every text argument except result and pattern is trimmed, so a null one throws
	 * NullPointerException. result, pattern and groupFlags are stored as given, and groupFlags
	 * shares the caller's array.
	 */
	public SeriesConfig(String result, String id, String label, String state, String comment, String device,
			String channel, String minValue, String maxValue, String scale, String offset, String unitText,
			String deadband, String pattern, String alarmHigh, String alarmLow, String onMode, String warnOn,
			String errOn, String[] groupFlags, String decimals, String mode, String note)
	{
		this.result = result;
		this.id = id.trim();
		this.label = label.trim();
		this.state = state.trim();
		this.comment = comment.trim();
		this.device = device.trim();
		this.channel = channel.trim();
		this.minValue = minValue.trim();
		this.maxValue = maxValue.trim();
		this.scale = scale.trim();
		this.offset = offset.trim();
		this.unitText = unitText.trim();
		this.decimals = decimals.trim();
		this.mode = mode.trim();
		this.note = note.trim();
		this.deadband = deadband.trim();
		this.pattern = pattern;
		this.alarmHigh = alarmHigh.trim();
		this.alarmLow = alarmLow.trim();
		this.onMode = onMode.trim();
		this.warnOn = warnOn.trim();
		this.errOn = errOn.trim();
		this.groupFlags = groupFlags;
	}

	/**
	 * Series with equal device, label, state and comment give one key and share one ID; device
	 * "dev1", label "Temp", state "on" and an empty comment give "dev1;Temp;on;".
	 */
	public String toKey()
	{
		return device + ";" + label + ";" + state + ";" + comment;
	}
}
