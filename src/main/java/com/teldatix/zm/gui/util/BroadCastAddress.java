package com.teldatix.zm.gui.util;

import java.net.InetAddress;

/**
 * An address and port a broadcast datagram is sent to.
 */
public class BroadCastAddress {

    private int port;
    private InetAddress inetAddress;

    public BroadCastAddress(int port, InetAddress inetAddress) {
        this.port = port;
        this.inetAddress = inetAddress;
    }

    public int getPort() {
        return port;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
