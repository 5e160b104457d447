/*
 * Holds one table column's name, display title and visibility flag.
 */
package org.renvimex.histomodule;

public class ColumnInfo {
    public String name, title;
    public boolean visible;
}
