/*
 * Extends LogHandler with one log callback taking a source, tag, level, text and throwable.
 */
package org.alvanex.listener;

import org.alvanex.LogHandler;
import org.alvanex.LogSource;

public interface LogListener extends LogHandler {
    public void log(LogSource source, String tag, int level, String text, Throwable ex);
}
