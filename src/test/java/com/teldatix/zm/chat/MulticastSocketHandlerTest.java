package com.teldatix.zm.chat;

import static com.teldatix.zm.TestUtil.waitFor;

import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import org.junit.Test;

/**
 * The handler as ZionMessengerOld.addNewBroadCastAddresses starts it, on this machine's address.
 */
public class MulticastSocketHandlerTest {

    @Test
    public void helloIsAnsweredHandsAddsAndGoodbyeRemoves() throws Exception {
        Constants.MAIN_BROADCASTING_PORT = 27000;
        MulticastSocket socket = new MulticastSocket(27000);
        InetAddress group = InetAddress.getByName("127.0.0.1");
        new Thread(new MulticastSocketHandler(socket, group, new ZionMessengerGUI())).start();
        // Its own hello comes back, is answered with hands, and the hands list this user.
        String user = System.getProperty("user.name");
        waitFor("this user listed", () -> ZionMessenger.getUsers().stream().anyMatch(u -> u.getUserName().equals(user)));

        ZionMessenger.userMap.put("127.0.0.2", new User());
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
             DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.3", 0))) {
            // A handshake with nothing between its separators is skipped, and the handler goes on.
            byte[] empty = "hands&&&&&&&&&&&&&&&&&&&&&".getBytes();
            other.send(new DatagramPacket(empty, empty.length, group, 27000));
            byte[] goodbye = ("goodb&" + Util.addPadding("pete", 20)).getBytes();
            peer.send(new DatagramPacket(goodbye, goodbye.length, group, 27000));
        }
        waitFor("the peer removed", () -> !ZionMessenger.userMap.containsKey("127.0.0.2"));
    }
}
