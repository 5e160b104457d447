/*
 * Empty class of the layouts package, without fields or methods.
 */
package org.renvimex.datamodule.layouts;

public class Layout
{
}
