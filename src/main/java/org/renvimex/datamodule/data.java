package org.renvimex.datamodule;

/**
 * Element types of the EditorPaths lists.
 */
public class data
{
	public static class library
	{
	}

	public static class icon
	{
	}

	public static class DataSelectSvg
	{
	}
}
