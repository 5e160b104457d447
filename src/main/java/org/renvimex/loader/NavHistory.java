package org.renvimex.loader;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Navigation History
 */
public class NavHistory {

    /**
     * Static and unsynchronized. The oldest entry is first and the newest is last.
     */
    static LinkedList<HistoryEntry> entries = new LinkedList<HistoryEntry>();

    /**
     * The method finds the last accessed page
     * @param pkind The page kind to search for
     * @return The history entry
     */
    public static HistoryEntry findLast(PageKind pkind) {
        return findAndTrim(pkind, false);
    }

    /**
     * The method finds the last accessed page and optionally removes the history entries relevant to that page
     * @param pkind The page kind to search for
     * @param remove Indicates whether to remove the history entries relevant to that page
     * @return The corresponding history entry
     */
    public static HistoryEntry findAndTrim(PageKind pkind, boolean remove) {
        ListIterator it = entries.listIterator(entries.size());
        // the most recent entry is skipped
        if (it.hasPrevious()) {
            // Every open pushes its page first, so the newest entry is the page just opened.
            // Skipping it finds the earlier one.
            it.previous();
        }

        while (it.hasPrevious()) {
            HistoryEntry en = (HistoryEntry) it.previous();
            if (en.kind == pkind) {
                if (remove) {
                    // Removes the match and every newer entry, so the returned entry also leaves
                    // the history. Example: trimming [A,B,C,D] at B returns B and leaves [A].
                    it.remove();
                    while (it.hasNext()) {
                        it.next();
                        it.remove();
                    }
                }
                return en;
            }
        }
        // Null when no earlier entry of that kind exists, which always holds for an empty or
        // one-entry history.
        return null;
    }

    /**
     * The method adds a new history entry
     * @param pkind The page kind to be added
     * @param name The page name to be added
     */
    public static void push(PageKind pkind, String name) {
        pushWithDetail(pkind, name, "");
    }

    /**
     * The method adds a new history entry
     * @param pkind The page kind to be added
     * @param name The page name to be added
     * @param detail The page details
     */
    public static void pushWithDetail(PageKind pkind, String name, String detail) {
        // Only consecutive duplicates are dropped, and the same page can recur with others
        // between. isEmpty is checked first because isSameAsLast reads the last entry without a
        // null check.
        if (isEmpty() || !isSameAsLast(name, pkind, detail)) {
            entries.addLast(new HistoryEntry(name, pkind, detail));
        }
    }

    /**
     * The method checks whether the history is empty
     * @return The corresponding boolean value
     */
    protected static boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * The method compares two strings, either of which may be null
     * @param s1 The first string
     * @param s2 The second string
     * @return The corresponding boolean value
     */
    public static boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * The method checks whether the last history compares with the history input data
     * @param name The name to be checked
     * @param pkind The kind to be checked
     * @param detail The detail to be checked
     * @return The corresponding boolean value
     */
    protected static boolean isSameAsLast(String name, PageKind pkind, String detail) {
        HistoryEntry last = entries.peekLast();
        // Name and detail may be null on either side. Kinds compare by identity, which is exact
        // for enum constants.
        return equalsNullSafe(last.name, name)
                && equalsNullSafe(last.detail, detail)
                && last.kind == pkind;
    }
}
