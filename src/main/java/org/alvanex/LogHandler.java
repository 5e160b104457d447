package org.alvanex;

/**
 * Marks a receiver of log records.
 */
public interface LogHandler {
}
