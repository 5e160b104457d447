/*
 * Holds a table's title and its ordered list of column settings.
 */
package org.renvimex.histomodule;

import java.util.ArrayList;
import java.util.List;

public class TableConfig {
    public String title;

    public List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
}
