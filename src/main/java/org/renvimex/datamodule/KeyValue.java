/*
 * Pair of strings; key starts empty and value starts as "0".
 */
package org.renvimex.datamodule;

public class KeyValue
{
	public String key = "";
	public String value = "0";
}
