package com.teldatix.zm.gui.util;

import static com.teldatix.zm.TestUtil.find;
import static com.teldatix.zm.TestUtil.listening;
import static com.teldatix.zm.TestUtil.newFrames;
import static com.teldatix.zm.TestUtil.onEdt;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as the README does, with the base port argument, then talks to it as a peer
 * at 127.0.0.2 would.
 */
public class ZionMessengerTest {

    private static final String USER = System.getProperty("user.name");
    private static ZionMessengerGUI window;

    @BeforeClass
    public static void start() throws Exception {
        try (FileWriter writer = new FileWriter("ZionMessengerConfig.properties")) {
            writer.write("broadcastPort=26430\nchatPort=26410\nfilePort=26420\ndefBroadCastIP=127.255.255.255\n");
        }
        Preferences preferences = new Preferences();
        preferences.setNickName("Zed");
        new PreferencesProcess().serializeSettings(preferences);
        new File("BroadCast.zd").delete();
        ZionMessenger.main(new String[]{"26400"});
        window = newFrames(ZionMessengerGUI.class, new ArrayList<>()).get(0);
    }

    private static boolean hasUser(String userName) {
        return ZionMessenger.getUsers().stream().anyMatch(user -> user.getUserName().equals(userName));
    }

    @Test
    public void startServesThePortsAndListsTheOwnUser() throws Exception {
        assertEquals(26402, Constants.MAIN_BROADCASTING_PORT);
        for (int port : new int[]{26400, 26401, 26411}) {
            waitFor("port " + port + " served", () -> listening(port));
            assertFalse("a second start finds port " + port + " taken", NetUtil.isPortAvailable(port));
        }
        assertTrue(window.isVisible());
        waitFor("the own hello answered", () -> hasUser(USER));
        waitFor("the user list", () -> find(window.getContentPane(), JTable.class).getRowCount() > 0);
        onEdt(() -> assertEquals("Zed", find(window.getContentPane(), JTable.class).getValueAt(0, 0)));
    }

    @Test
    public void helloIsAnsweredWithTheNicknameAndGoodbyeRemovesThePeer() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            peer.setSoTimeout(10000);
            send(peer, "hello&" + Util.addPadding("pete", 20) + "&" + Util.addPadding("Pete", 20));
            DatagramPacket reply = new DatagramPacket(new byte[50], 50);
            peer.receive(reply);
            String[] tokens = new String(reply.getData(), 0, reply.getLength()).split("&");
            assertEquals("hands", tokens[0]);
            assertEquals(USER, Util.removePadding(tokens[1]));
            assertEquals("Zed", Util.removePadding(tokens[2]));
            waitFor("the peer listed", () -> ZionMessenger.userMap.containsKey("127.0.0.2"));
            assertEquals("Pete", ZionMessenger.userMap.get("127.0.0.2").getNickName());

            send(peer, "goodb&" + Util.addPadding("pete", 20));
            waitFor("the peer removed", () -> !ZionMessenger.userMap.containsKey("127.0.0.2"));
        }
    }

    @Test
    public void refreshAsksAgain() throws Exception {
        waitFor("the own user", () -> hasUser(USER));
        ZionMessenger.userMap.put("127.0.0.9", new User());
        ZionMessenger.refreshList();
        waitFor("the list refilled", () -> hasUser(USER));
        assertFalse(ZionMessenger.userMap.containsKey("127.0.0.9"));
    }

    private static void send(DatagramSocket socket, String message) throws Exception {
        byte[] bytes = message.getBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 26402));
    }
}
