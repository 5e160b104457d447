/*
 * Named script record whose kind defaults to "script", plus its body text.
 */
package org.renvimex.datamodule;

public class ScriptEntry
{
	public String name = "";
	public String kind = "script";
	public String body = "";
}
