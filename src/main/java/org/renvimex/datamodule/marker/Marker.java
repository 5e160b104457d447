/*
 * An empty class with no fields or methods.
 */
package org.renvimex.datamodule.marker;

public class Marker {
}
