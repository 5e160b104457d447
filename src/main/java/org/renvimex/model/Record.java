/*
 * Plain data holder for one labelled value with unit, key, timestamp and a list of double-array
 * samples.
 */
package org.renvimex.model;

import java.util.ArrayList;

public class Record {
    public String unit;
    public String value;
    public String key;
    public String label;
    public String timestamp;
    public ArrayList<double[]> samples;
}
