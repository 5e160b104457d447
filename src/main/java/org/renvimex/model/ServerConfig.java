package org.renvimex.model;

public class ServerConfig {
    public String host;
    public int tagIds[];
    public String path;
    public int port;
}
