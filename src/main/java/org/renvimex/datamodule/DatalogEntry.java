/*
 * Holds one data log row's texts, display format and default value, keeping most of them non-null
 * when built through the full constructor.
 */
package org.renvimex.datamodule;

public class DatalogEntry
{
	/**
	 * result has no initializer, so the no-argument constructor leaves it null.
	 */
	public String result;
	public String source = "";
	public String target = "";
	public String expression = "";
	public String label = "";
	public String note = "";
	public String format = "#.##";
	public Boolean visible = false;
	public String defaultValue = "0.0";

	public DatalogEntry()
	{


	}


	/**
	 * Null text arguments become empty strings, except format, which falls back to "#.##", and
	 * defaultValue, which falls back to "0.0" when null or empty. Only result is trimmed, and
	 * visible is stored as given, so it may be null.
	 */
	public DatalogEntry( String result, String source, String expression, String note, Boolean visible, String defaultValue, String target, String format, String label )
	{
		this.result = result;
		if( this.result==null )
		{
			this.result = "";
		}
		this.result = this.result.trim();
		
		this.source = source;
		if( this.source==null )
		{
			this.source = "";
		}
		
		this.target = target;
		if( this.target==null )
		{
			this.target = "";
		}
		
		this.expression = expression;
		if( this.expression==null )
		{
			this.expression = "";
		}
		
		this.label = label;
		if( this.label==null )
		{
			this.label="";
		}
		
		this.note = note;
		if( this.note==null )
		{
			this.note="";
		}
		
		this.format = format;
		if( this.format==null )
		{
			this.format = "#.##";
		}
		
		this.visible = visible;
		this.defaultValue = defaultValue;
		
		if( this.defaultValue==null || this.defaultValue.isEmpty() )
		{
			this.defaultValue = "0.0";
		}
	}
}
