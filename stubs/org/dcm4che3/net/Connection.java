// Stand-in for dcm4che (org.dcm4che3, not served): the TCP port a Device listens on.
package org.dcm4che3.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class Connection {
    private String hostname = "0.0.0.0";
    /**
     * An unset port is 0 here, so bind takes a port the OS chooses; dcm4che starts it at -1,
     * meaning not listening.
     */
    private int port;
    private ServerSocket server;

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    synchronized ServerSocket bind() throws IOException {
        if (server == null || server.isClosed()) {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(InetAddress.getByName(hostname), port), 50);
        }
        return server;
    }

    public synchronized void unbind() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }
}
