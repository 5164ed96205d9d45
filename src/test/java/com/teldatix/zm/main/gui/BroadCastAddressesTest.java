/*
 * Drives ZionMessengerGUI.saveBroadCastAddresses directly, with a handler wired to a fresh window.
 * It checks three effects: the list written through BroadCastAddressProcess, the entries in
 * ZionMessenger.groups, and a hello datagram sent to a newly added address. A second save with
 * fewer addresses checks that both the saved list and the groups are replaced rather than
 * extended.
 */
package com.teldatix.zm.main.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.gui.util.BroadCastHandler;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.process.BroadCastAddressProcess;
import com.teldatix.zm.util.BroadCastAddress;
import com.teldatix.zm.util.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BroadCastAddressesTest {

    private static List<String> saved() {
        List<String> addresses = new ArrayList<String>();
        for (BroadCastAddress address : new BroadCastAddressProcess().deserializeBroadCastAddresses()) {
            addresses.add(address.getAddress());
        }
        return addresses;
    }

    @Test
    public void addressesAreSavedAppliedAndGreeted() throws Exception {
        Constants.BROADCASTING_IP = "127.255.255.255";
        Constants.MAIN_BROADCASTING_PORT = 26900;
        // The handler's static socket is set, on any free port, before the handler is built.
        BroadCastHandler.dsock = new DatagramSocket();
        ZionMessengerGUI window = new ZionMessengerGUI();
        ZionMessenger.broadCastHandler = new BroadCastHandler(window);
        try (DatagramSocket extra = new DatagramSocket(new InetSocketAddress("127.0.0.5", 26900))) {
            extra.setSoTimeout(10000);
            // The input is comma separated with a space after the comma; the saved list holds the
            // trimmed addresses in input order.
            window.saveBroadCastAddresses("127.0.0.5, 127.0.0.6");
            assertEquals(List.of("127.0.0.5", "127.0.0.6"), saved());
            assertEquals(2, ZionMessenger.groups.size());
            DatagramPacket hello = new DatagramPacket(new byte[50], 50);
            extra.receive(hello);
            assertTrue(new String(hello.getData(), 0, hello.getLength()).startsWith("hello&"));
        }

        window.saveBroadCastAddresses("127.0.0.6");
        assertEquals(List.of("127.0.0.6"), saved());
        assertEquals(List.of("127.0.0.6"), new ArrayList<>(ZionMessenger.groups.keySet()));
    }
}
