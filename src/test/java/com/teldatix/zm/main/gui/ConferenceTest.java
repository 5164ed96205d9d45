/*
 * Runs a conference entirely inside one process. A ChatConfServer listens on 26701, and the host
 * and guest ConferenceGUI windows all live here, told apart by the addresses registered in
 * ZionMessenger.userMap. Helpers register users, open the host window on the event thread, and add
 * every offered user, waiting until each guest has both a window and a socket. Another helper
 * types a message and presses Enter. The tests share the static userMap and the server, so those
 * that count guests clear the map first.
 */
package com.teldatix.zm.main.gui;

import static com.teldatix.zm.TestUtil.newFrames;
import static com.teldatix.zm.TestUtil.onEdt;
import static com.teldatix.zm.TestUtil.pressEnter;
import static com.teldatix.zm.TestUtil.listening;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.chat.CSConfSocketHandler;
import com.teldatix.zm.chat.ChatConfServer;
import com.teldatix.zm.gui.util.TableSorter;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A conference from this process (127.0.0.1, "host") to guests at 127.0.0.2 and up, through
 * ChatConfClient, ChatConfServer and CSConfSocketHandler.
 */
public class ConferenceTest {

    /**
     * The system user name, shown as the sender when the sender's address is not in userMap.
     */
    private static final String USER = System.getProperty("user.name");

    @BeforeClass
    public static void startServer() throws Exception {
        NetUtil.allowChatCipherSuite();
        // Server and client ports are equal, so conference clients here connect to the server
        // started below.
        Constants.CHAT_CONF_SERVER_PORT = 26701;
        Constants.CHAT_CONF_CLIENT_PORT = 26701;
        new Thread(new ChatConfServer()).start();
        // Tests start only after the server accepts connections.
        waitFor("the conference server", () -> listening(26701));
    }

    /**
     * Registers a user under its address, with one name as both nickname and user name; a later
     * call with the same address replaces the earlier entry.
     */
    private static User user(String nickName, String ip) {
        User user = new User();
        user.setNickName(nickName);
        user.setUserName(nickName);
        user.setIp(ip);
        ZionMessenger.userMap.put(ip, user);
        return user;
    }

    private static ConferenceGUI open() throws Exception {
        // A one-element array, since the lambda cannot assign a local; the window is read after
        // onEdt returns.
        ConferenceGUI[] host = new ConferenceGUI[1];
        onEdt(() -> {
            host[0] = new ConferenceGUI();
            host[0].setVisible(true);
        });
        return host[0];
    }

    /** Adds every online user and waits for all of them to connect. */
    private static List<ConferenceGUI> addAll(ConferenceGUI a, List<Frame> before) throws Exception {
        onEdt(() -> {
            a.getJTable_availableUsers().selectAll();
            a.addUsersToChat();
        });
        // The guest count is read from the conference table after adding.
        int guests = a.getJTable_conferenceUsers().getRowCount();
        // One new window per guest plus the host's own, counted among frames absent from before.
        waitFor("the guests' windows", () -> newFrames(ConferenceGUI.class, before).size() == guests + 1);
        // The chat's socket list must also reach guests plus one before any message is sent.
        waitFor("the guests connected", () -> ZionMessengerGUI.confSockets.get(a.getChatId()).size() == guests + 1);
        List<ConferenceGUI> windows = newFrames(ConferenceGUI.class, before);
        // Leaves only the guests' windows.
        windows.remove(a);
        return windows;
    }

    private static void send(ConferenceGUI gui, String text) throws Exception {
        onEdt(() -> gui.getJTextArea_ua().setText(text));
        pressEnter(gui.getJTextArea_ua());
    }

    @Test
    public void addTalkAndRemove() throws Exception {
        // Cleared so that only the two users below are offered.
        ZionMessenger.userMap.clear();
        user("host", "127.0.0.1");
        user("guest", "127.0.0.2");
        // A snapshot of existing frames, so windows from earlier tests are not counted as new.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        ConferenceGUI a = open();
        // This machine's own address is not offered.
        assertEquals(1, a.getJTable_availableUsers().getRowCount());
        assertEquals("guest", a.getJTable_availableUsers().getValueAt(0, 0));

        ConferenceGUI b = addAll(a, before).get(0);
        // Column 2 of the conference table holds the address.
        assertEquals("127.0.0.2", a.getJTable_conferenceUsers().getValueAt(0, 2));

        send(a, "hi all");
        // The host's line shows the nickname registered for 127.0.0.1.
        waitFor("the message at the guest", () -> b.getJTextPane_ma().getText().contains("host : hi all"));

        onEdt(() -> {
            a.getJTable_conferenceUsers().setRowSelectionInterval(0, 0);
            a.removeUsersFromChat();
        });
        waitFor("the guest's window closed", () -> !b.isDisplayable());
        // Gives a wrong close of the host window time to happen before the window is checked.
        Thread.sleep(500);
        assertTrue("the host's window stays", a.isDisplayable());
        assertEquals(0, a.getJTable_conferenceUsers().getRowCount());
    }

    @Test
    public void removingUsersSelectedInASortedTableRemovesJustThoseUsers() throws Exception {
        List<User> users = new ArrayList<>(List.of(user("guest", "127.0.0.2"), user("guest2", "127.0.0.3"),
                user("guest3", "127.0.0.4")));
        onEdt(() -> {
            ConferenceGUI a = new ConferenceGUI();
            a.loadConferenceUsers(users);
            ((TableSorter) a.getJTable_conferenceUsers().getModel()).setSortingStatus(0, TableSorter.DESCENDING);
            // Sorted descending, the view shows guest3, guest2, guest; view rows 0 and 1 are
            // guest3 and guest2, so only guest may remain, and taking view rows as model rows
            // would leave a different user.
            a.getJTable_conferenceUsers().setRowSelectionInterval(0, 1);
            a.removeUsersFromChat();
            assertEquals(1, a.getJTable_conferenceUsers().getRowCount());
            assertEquals("guest", a.getJTable_conferenceUsers().getValueAt(0, 0));
            a.dispose();
        });
    }

    @Test
    public void messagesFromUsersNotInTheUserListKeepTheirNameAndAccents() throws Exception {
        // The guest's window pops up with the first message, so its user can answer.
        Constants.IS_POPUP_RECEIVE = true;
        ZionMessenger.userMap.clear();
        user("host", "127.0.0.1");
        user("guest", "127.0.0.2");
        List<Frame> before = Arrays.asList(Frame.getFrames());
        ConferenceGUI a = open();
        ConferenceGUI b = addAll(a, before).get(0);
        // Emptied after the guest joined, so neither side finds the other's address and the sender
        // shows as the user name.
        ZionMessenger.userMap.clear();

        // Non-ASCII letters check that the text survives the round trip unchanged.
        send(a, "héllo à tous");
        waitFor("the message at the guest", () -> b.getJTextPane_ma().getText().contains(USER + " : héllo à tous\n"));
        send(b, "ça va");
        waitFor("the answer at the host", () -> a.getJTextPane_ma().getText().contains(USER + " : ça va\n"));
    }

    @Test
    public void theHandlerClosesTheSocketWhenThePeerLeavesEarlyOrSendsTheLeaveMarker() throws Exception {
        // Its own loopback server on a free port, so only CSConfSocketHandler is exercised here.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Gone before its chat id came: no chat is listed for its address.
            Socket early = new Socket("127.0.0.1", server.getLocalPort(), InetAddress.getByName("127.0.0.8"), 0);
            Socket accepted = server.accept();
            new Thread(new CSConfSocketHandler(accepted)).start();
            // Closed before sending anything at all.
            early.close();
            waitFor("the early leaver's socket closed", accepted::isClosed);

            // The leave marker 0xFD, with the connection still open.
            try (Socket leaver = new Socket("127.0.0.1", server.getLocalPort(), InetAddress.getByName("127.0.0.9"), 0)) {
                Socket handled = server.accept();
                new Thread(new CSConfSocketHandler(handled)).start();
                leaver.getOutputStream().write("conf-1\u00fepete\u00fe".getBytes("ISO-8859-1"));
                // The marker follows while the socket stays open, so the close can only come from
                // the marker.
                leaver.getOutputStream().write(0xFD);
                waitFor("the leaver's socket closed", handled::isClosed);
            }
        }
    }
}
