package org.renvimex.loader;

/**
 * HistoryEntry
 */
public class HistoryEntry {

    /**
     * Fields are public and mutable. NavHistory compares name and detail with null-safe equality.
     */
    public String name;
    public PageKind kind;
    public String detail;

    /**
     * The method constructs a new HistoryEntry
     * @param name The history name
     * @param kind The history kind
     * @param detail The history detail
     */
    public HistoryEntry(String name, PageKind kind, String detail) {
        this.name = name;
        this.kind = kind;
        this.detail = detail;
    }
}
