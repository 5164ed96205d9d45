package com.teldatix.zm.net;

import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * The datagrams of the multicast handler: a five-letter type, "&" and the user name padded to 20,
 * 26 bytes in all, sent to the group on the broadcast port.
 */
public class Packets {

    public static void fireHelloPacket(MulticastSocket socket, InetAddress group) throws IOException {
        send(socket, group, "hello");
    }

    public static void fireHandShakePacket(MulticastSocket socket, InetAddress group) throws IOException {
        send(socket, group, "hands");
    }

    public static void fireGoodbyePacket(MulticastSocket socket, InetAddress group) throws IOException {
        send(socket, group, "goodb");
    }

    private static void send(MulticastSocket socket, InetAddress group, String type) throws IOException {
        byte[] bytes = (type + "&" + Util.addPadding(System.getProperty("user.name"), 20)).getBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, group, Constants.MAIN_BROADCASTING_PORT));
    }
}
