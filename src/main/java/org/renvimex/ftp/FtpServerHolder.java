/*
 * Wraps an Apache FtpServer that serves the projects root on port 2121 to one user with write
 * permission. The constructor builds the listener, the user and the server, and startServer and
 * stopServer then control it. Exceptions from saving the user or starting the server are caught
 * and ignored.
 */
package org.renvimex.ftp;

import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.renvimex.app.MyApplication;

public class FtpServerHolder {
    
    /**
     * Shared by every instance and filled once by the static block with write permission.
     */
    private final static List<Authority> authorities = new ArrayList<>();

    static {
        authorities.add(new WritePermission());
    }
    
    private FtpServer server;
    
    public FtpServerHolder() {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory factory = new ListenerFactory();
        factory.setPort(2121);
        
        serverFactory.addListener("default", factory.createListener());
        
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("FTP_PASSWORD");
        user.setEnabled(true);
        user.setAuthorities(authorities);
        // Settings must be loaded before construction, since the home directory comes from
        // MyApplication.settings.
        user.setHomeDirectory(MyApplication.settings.getProjectsRoot());
        try {
            serverFactory.getUserManager().save(user);
        } catch (FtpException e) {
        }
        
        server = serverFactory.createServer();
    }
    
    public void startServer() {
        try {
            server.start();
        } catch (FtpException e) {
        }
        
    }
    
    public void stopServer() {
        // Called without a try block, unlike start.
        server.stop();
    }
}
