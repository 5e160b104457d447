/*
 * Four public fields and no methods; other code fills and reads them.
 */
package org.renvimex.model;

public class TagRequest {
    public String param;
    public int tagIds[];
    public String path;
    public int refreshInterval;
}
