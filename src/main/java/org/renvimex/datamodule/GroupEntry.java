/*
 * Empty data class of the datamodule package, without fields or methods.
 */
package org.renvimex.datamodule;

public class GroupEntry
{
}
