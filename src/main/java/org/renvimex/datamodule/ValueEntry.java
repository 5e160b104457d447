/*
 * Named value with a description; value starts as the string "0".
 */
package org.renvimex.datamodule;

public class ValueEntry
{
	public String value = "0";
	public String name = "";
	public String description = "";
}
