/*
 * Scaling record for a named tag; scaling defaults to "parametric;60" and offset to "0".
 */
package org.renvimex.datamodule;

public class ScalingEntry
{
	public String name = "";
	public String scaling = "parametric;60";
	public String offset = "0";
}
