/*
 * Sends one payload over a given UDP socket, either to a list of addresses on its own thread or to
 * a single address through the static send.
 */
package com.teldatix.zm.gui.util;

import com.teldatix.zm.util.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class BroadCastSend extends Thread {
    private static final int wait = 500;
    private BroadCastAddress saddr;
    private BroadCastAddress[] baddrs;
    private DatagramSocket dsock;
    private byte[] bytes;

    private boolean isShutdown = false;

    public void run() {
        // Each non-null address is tried in order, and a failure on one is logged while the rest
        // are still sent. An empty array sends nothing and also skips the exit below.
        if (baddrs.length > 0) {

            for (int i = 0; i < baddrs.length; i++) {
                if (baddrs[i] != null) {
                    try {
                        send(dsock, bytes, baddrs[i]);
                    } catch (Exception ex) {
                        Constants.log.error(ex.getMessage(), ex);
                    }
                }
            }

            // With isShutdown set, the JVM exits only after a send has been attempted to every
            // non-null address.
            if (isShutdown){
                System.exit(0);
            }
        }
    }

    public static void send(DatagramSocket argsock,
                             byte[] bytes,
                             BroadCastAddress argaddr) {
        DatagramPacket dpack =
                new DatagramPacket(bytes, bytes.length,
                        argaddr.getInetAddress(), argaddr.getPort());
        try {
            // An IOException is logged and not rethrown, so callers get no signal that an I/O
            // failure happened.
            argsock.send(dpack);
        } catch (IOException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
    }

    public BroadCastSend(DatagramSocket dsock,
                          byte[] bytes,
                          BroadCastAddress[] baddrs, boolean isShutdown) {
        this.dsock = dsock;
        this.baddrs = baddrs;
        this.bytes = bytes;
        this.isShutdown = isShutdown;
    }
}
