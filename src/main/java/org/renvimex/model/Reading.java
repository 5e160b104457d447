/*
 * Value holder that Gson serializes under the field name a; PLC fills it with 0 for zero-reading
 * broadcasts.
 */
package org.renvimex.model;

public class Reading {
    public short a;
}
