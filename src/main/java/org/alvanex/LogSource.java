package org.alvanex;

/**
 * Marks the origin of a log record.
 */
public interface LogSource {
}
