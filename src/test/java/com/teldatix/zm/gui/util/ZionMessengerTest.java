/*
 * Starts the whole program once per class with base port 26400, then acts as a peer on other
 * loopback addresses, sending greeting datagrams to the broadcast port and reading the replies. A
 * greeting is '&'-separated fields: a type such as hello, hands or goodb, then a user name and a
 * nickname, each padded to 20 characters. All tests share the one window and the static
 * ZionMessenger.userMap, so each checks only the addresses it uses itself.
 */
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
import com.teldatix.zm.process.BroadCastAddressProcess;
import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.BroadCastAddress;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as the README does, with the base port argument, then talks to it as a peer
 * at 127.0.0.2 would.
 */
public class ZionMessengerTest {

    /**
     * The system user name, which outgoing greetings carry as their second field.
     */
    private static final String USER = System.getProperty("user.name");
    /**
     * The first ZionMessengerGUI frame found once main has returned, shared by all tests.
     */
    private static ZionMessengerGUI window;

    @BeforeClass
    public static void start() throws Exception {
        try (FileWriter writer = new FileWriter("ZionMessengerConfig.properties")) {
            writer.write("broadcastPort=26430\nchatPort=26410\nfilePort=26420\ndefBroadCastIP=127.255.255.255\n");
        }
        // The saved nickname "Zed" is what assertGreeting later expects in the third field.
        Preferences preferences = new Preferences();
        preferences.setNickName("Zed");
        new PreferencesProcess().serializeSettings(preferences);
        // A saved address that no longer resolves is skipped.
        new BroadCastAddressProcess().serializeBroadCastAddress(List.of(new BroadCastAddress("gone.invalid")));
        // Base 26400 gives chat 26400, file 26401 and broadcast 26402, the same offsets UtilTest
        // checks with base 5000.
        ZionMessenger.main(new String[]{"26400"});
        window = newFrames(ZionMessengerGUI.class, new ArrayList<>()).get(0);
    }

    private static boolean hasUser(String userName) {
        return ZionMessenger.getUsers().stream().anyMatch(user -> user.getUserName().equals(userName));
    }

    @Test
    public void startServesThePortsAndShowsTheWindowWithoutTheOwnUser() throws Exception {
        assertEquals(26402, Constants.MAIN_BROADCASTING_PORT);
        // Each port must be bound by the started process, so a second start would see it as taken.
        for (int port : new int[]{26400, 26401, 26411}) {
            waitFor("port " + port + " served", () -> listening(port));
            assertFalse("a second start finds port " + port + " taken", NetUtil.isPortAvailable(port));
        }
        assertTrue(window.isVisible());
        // The own hello comes back to this machine, and is neither answered nor listed.
        Thread.sleep(1000);
        assertFalse(hasUser(USER));
    }

    @Test
    public void helloIsAnsweredWithTheNicknameAndGoodbyeRemovesThePeer() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            // Bounds the receive in assertGreeting, so a missing reply fails after ten seconds
            // instead of hanging.
            peer.setSoTimeout(10000);
            // A user name and a nickname that differ only in case let the assertions show which
            // field ends up displayed.
            send(peer, "hello&" + Util.addPadding("pete", 20) + "&" + Util.addPadding("Pete", 20));
            assertGreeting("hands", peer);
            waitFor("the peer listed", () -> ZionMessenger.userMap.containsKey("127.0.0.2"));
            assertEquals("Pete", ZionMessenger.userMap.get("127.0.0.2").getNickName());
            // The window's user table shows the nickname in column 0.
            JTable users = find(window.getContentPane(), JTable.class);
            waitFor("the peer in the window's list", () -> IntStream.range(0, users.getRowCount())
                    .anyMatch(row -> "Pete".equals(users.getValueAt(row, 0))));

            send(peer, "goodb&" + Util.addPadding("pete", 20));
            waitFor("the peer removed", () -> !ZionMessenger.userMap.containsKey("127.0.0.2"));
        }
    }

    @Test
    public void refreshAsksAgainWithTheNicknameAndListsTheAnswers() throws Exception {
        // A stale entry with an empty User, which refreshing must clear.
        ZionMessenger.userMap.put("127.0.0.9", new User());
        // The hello goes to the broadcast port, which this process holds; for this test it goes
        // to one that a listener here can take.
        try (DatagramSocket listener = new DatagramSocket(26450);
             DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.3", 0))) {
            listener.setSoTimeout(10000);
            // Swapped only for this call and put back at once, since send and the other tests
            // expect the program's own port 26402.
            Constants.MAIN_BROADCASTING_PORT = 26450;
            ZionMessenger.refreshList();
            Constants.MAIN_BROADCASTING_PORT = 26402;
            // The listener gets the hello that refreshList sends, carrying this user's name and
            // nickname.
            assertGreeting("hello", listener);
            assertFalse(ZionMessenger.userMap.containsKey("127.0.0.9"));

            // A hands reply from an address not yet known is listed, just like an answer to a
            // hello.
            send(peer, "hands&" + Util.addPadding("ann", 20) + "&" + Util.addPadding("Ann", 20));
            waitFor("the answer listed", () -> ZionMessenger.userMap.containsKey("127.0.0.3"));
            assertEquals("Ann", ZionMessenger.userMap.get("127.0.0.3").getNickName());
        }
    }

    /** The next datagram on socket is a greeting of the type, with this user's name and nickname. */
    private static void assertGreeting(String type, DatagramSocket socket) throws Exception {
        // 50 bytes hold a full greeting: 5 for the type, 20 and 20 for the padded fields and 2
        // separators make 47.
        DatagramPacket packet = new DatagramPacket(new byte[50], 50);
        socket.receive(packet);
        String[] tokens = new String(packet.getData(), 0, packet.getLength()).split("&");
        assertEquals(type, tokens[0]);
        assertEquals(USER, Util.removePadding(tokens[1]));
        assertEquals("Zed", Util.removePadding(tokens[2]));
    }

    private static void send(DatagramSocket socket, String message) throws Exception {
        byte[] bytes = message.getBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 26402));
    }
}
