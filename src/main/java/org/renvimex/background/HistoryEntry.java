/*
 * Holds one queued write request for HistoryThread with the time it was queued, which decides
 * whether it is still sent.
 */
package org.renvimex.background;

import java.util.Calendar;

class HistoryEntry {
    
    final HistoryThread owner;
    
    public String payload;
    public Calendar queuedAt;
    
    HistoryEntry(HistoryThread owner, String payload, Calendar queuedAt) {
        this.owner = owner;
        this.payload = payload;
        this.queuedAt = queuedAt;
    }
    
}
