/*
 * Stops System.exit, calls logOffUser, reads the goodbye datagram it broadcasts to the loopback
 * broadcast address on port 26500, and checks that the exit came afterwards with status 0.
 */
package com.teldatix.zm.gui.util;

import static com.teldatix.zm.TestUtil.stopExit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Exit: the goodbye goes out, then the process ends.
 */
public class LogOffTest {

    @Test
    public void logOffSendsGoodbyeThenExits() throws Exception {
        AtomicInteger exitStatus = new AtomicInteger(-1);
        // Without this, logOffUser's exit would end the test JVM.
        CountDownLatch exited = stopExit(exitStatus);
        try (DatagramSocket peer = new DatagramSocket(26500)) {
            // The receive fails after 10 s instead of hanging if no packet comes.
            peer.setSoTimeout(10000);
            Constants.BROADCASTING_IP = "127.255.255.255";
            Constants.MAIN_BROADCASTING_PORT = 26500;
            // The static socket the handler sends from; logOffUser reaches the handler through
            // ZionMessenger.broadCastHandler.
            BroadCastHandler.dsock = new DatagramSocket();
            ZionMessenger.broadCastHandler = new BroadCastHandler(null);

            ZionMessenger.logOffUser();

            // 50 bytes leaves room for the 26-byte packet of type, "&" and a 20-character padded
            // name.
            DatagramPacket packet = new DatagramPacket(new byte[50], 50);
            peer.receive(packet);
            assertEquals("goodb&" + Util.addPadding(System.getProperty("user.name"), 20),
                    new String(packet.getData(), 0, packet.getLength()));
            assertTrue(exited.await(10, TimeUnit.SECONDS));
            assertEquals(0, exitStatus.get());
        } finally {
            // Removing the manager lets later exits end the process again.
            System.setSecurityManager(null);
        }
    }
}
