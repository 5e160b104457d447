/*
 * Empty Serializable base type with no fields or methods of its own.
 */
package org.renvimex.datamodule;

import java.io.Serializable;

public class SerialBase implements Serializable
{
}
