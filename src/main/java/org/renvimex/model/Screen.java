/*
 * Plain data holder for a titled screen with its index, enabled flag, name list, records and a
 * count that starts at 0.
 */
package org.renvimex.model;

import java.util.ArrayList;

public class Screen {
    public String title;
    public ArrayList<String> names = new ArrayList<String>();
    public int index;
    public boolean enabled;
    public ArrayList<Record> items;
    public int count=0;
    
}
