/*
 * Wraps a list of layouts, starting empty, in a single object.
 */
package org.renvimex.datamodule;

import java.util.ArrayList;
import java.util.List;

import org.renvimex.datamodule.layouts.Layout;

public class LayoutHolder
{
	public List<Layout> layouts = new ArrayList<Layout>();
}
