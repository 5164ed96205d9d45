/*
 * Opens one-to-one chats over loopback, with the chat server and client ports both set to 26600 so
 * the client reaches the server in this JVM. Each test snapshots the existing frames and waits for
 * two new ChatGui windows: A, the visible one the client opens, and B, the hidden one the server
 * side makes. Messages are typed into a window's typing area followed by Enter. Tests then poll
 * the other window's message pane, the log file or the saved file. The user map and Constants
 * fields are static, so tests that change them set or restore them themselves.
 */
package com.teldatix.zm.chat;

import static com.teldatix.zm.TestUtil.newFrames;
import static com.teldatix.zm.TestUtil.onEdt;
import static com.teldatix.zm.TestUtil.pressEnter;
import static com.teldatix.zm.TestUtil.listening;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.gui.listener.ChatSaveListener;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.SmileyGUI;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One-to-one chats from ChatClient through ChatServer and CSSocketHandler, both ends in this
 * process: A is the initiator's window, B the one the server side makes.
 */
public class ChatTest {

    /**
     * A's pane labels its own lines with this name. B's pane uses it too when the sender's IP is
     * not in userMap.
     */
    private static final String USER = System.getProperty("user.name");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ChatGui a;
    private ChatGui b;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before the server thread starts, since the cipher change has to come before the
        // first TLS socket.
        NetUtil.allowChatCipherSuite();
        Constants.CHAT_SERVER_PORT = 26600;
        Constants.CHAT_CLIENT_PORT = 26600;
        new Thread(new ChatServer()).start();
        // Polling /proc instead of trying a connection leaves the server's accept queue untouched.
        waitFor("the chat server", () -> listening(26600));
        User peer = new User();
        peer.setNickName("peer");
        peer.setIp("127.0.0.1");
        ZionMessenger.userMap.put("127.0.0.1", peer);
    }

    private void openChat() throws Exception {
        // The snapshot keeps windows left over from earlier tests out of the match.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        new Thread(new ChatClient("127.0.0.1")).start();
        // Waits for exactly two new chat windows, with exactly one of them visible.
        waitFor("both chat windows, the initiator's shown",
                () -> newFrames(ChatGui.class, before).stream().filter(Frame::isVisible).count() == 1
                        && newFrames(ChatGui.class, before).size() == 2);
        for (ChatGui chat : newFrames(ChatGui.class, before)) {
            if (chat.isVisible()) {
                a = chat;
            } else {
                b = chat;
            }
        }
    }

    private static void send(ChatGui chat, String text) throws Exception {
        // The text is set on the event thread before Enter is pressed; Enter is what sends it.
        onEdt(() -> chat.getUa().setText(text));
        pressEnter(chat.getUa());
    }

    private static String text(ChatGui chat) {
        return chat.getMa().getText();
    }

    @Test
    public void messagesGoBothWaysAndClosingTellsThePeer() throws Exception {
        // With this flag, B is shown on its first incoming message, as checked below.
        Constants.IS_POPUP_RECEIVE = true;
        openChat();
        send(a, "hello B");
        // The empty message adds no line on either side, so each pane ends up with exactly two
        // lines.
        send(a, "");
        send(a, "second");
        waitFor("B's messages", () -> text(b).contains("second"));
        assertEquals("peer : hello B\npeer : second\n", text(b));
        assertTrue("popup on receive", b.isVisible());
        assertEquals(USER + " : hello B\n" + USER + " : second\n", text(a));
        // A's typing area is cleared after each send.
        assertEquals("", a.getUa().getText());

        send(b, "hi A");
        waitFor("A's answer", () -> text(a).contains("peer : hi A"));

        // This is the closing event the window's own close button would produce.
        onEdt(() -> a.dispatchEvent(new WindowEvent(a, WindowEvent.WINDOW_CLOSING)));
        // Closing A has to close B's socket and dispose B's window.
        waitFor("B's reader ended", () -> b.getSocket().isClosed() && !b.isDisplayable());
    }

    @Test
    public void aPeerNotInTheUserListIsShownByItsUserNameAndAccentsArriveIntact() throws Exception {
        Constants.IS_POPUP_RECEIVE = true;
        User peer = ZionMessenger.userMap.remove("127.0.0.1");
        try {
            openChat();
            // The accented text has to come through unchanged in both directions.
            send(a, "héllo");
            waitFor("B's message", () -> text(b).contains(USER + " : héllo\n"));
            send(b, "ça va");
            waitFor("A's answer", () -> text(a).contains(USER + " : ça va\n"));
        } finally {
            ZionMessenger.userMap.put("127.0.0.1", peer);
        }
    }

    @Test
    public void aPeerGoneBeforeItsChatIdHasItsSocketClosed() throws Exception {
        // Port 0 picks a free port; the server accepts only on 127.0.0.1.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // No chat is listed for this address.
            Socket early = new Socket("127.0.0.1", server.getLocalPort(), InetAddress.getByName("127.0.0.8"), 0);
            Socket accepted = server.accept();
            new Thread(new CSSocketHandler(accepted)).start();
            // The peer goes away before sending anything; the handler is expected to close its
            // socket.
            early.close();
            waitFor("the socket closed", accepted::isClosed);
        }
    }

    @Test
    public void smileyIsInsertedAndShowsAsAnIconOnceSent() throws Exception {
        openChat();
        onEdt(() -> {
            // The picker is never shown. Its Smile label's listeners are called directly, as a
            // click would call them.
            SmileyGUI smileys = new SmileyGUI(a, true);
            JLabel smile = findLabel(smileys, "Smile");
            for (MouseListener listener : smile.getMouseListeners()) {
                listener.mouseClicked(new MouseEvent(smile, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
            smileys.dispose();
        });
        // The click inserts the code that keys the smile icon in smileyMap.
        assertEquals(":-)", a.getUa().getText());
        send(a, a.getUa().getText());
        StyledDocument doc = b.getMa().getStyledDocument();
        // The icon attribute at the code's position must be the same ImageIcon instance held in
        // smileyMap.
        waitFor("the smile icon on B", () -> text(b).contains(":-)") && StyleConstants.getIcon(
                doc.getCharacterElement(text(b).indexOf(":-)")).getAttributes()) == ZionMessengerGUI.smileyMap.get(":-)"));
    }

    @Test
    public void receivedMessagesAreLoggedInTheLogFolder() throws Exception {
        File logDir = folder.newFolder("logs");
        // Received messages are appended to ZionMessenger.log in this folder while auto-save is
        // on.
        Constants.CHAT_FILE_DIR = logDir.getPath();
        Constants.IS_AUTO_SAVE_CHAT = true;
        openChat();
        send(a, "keep this");
        File log = new File(logDir, "ZionMessenger.log");
        waitFor("the chat log", () -> log.length() > 0);
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged, logged.contains("From:peer[127.0.0.1]") && logged.contains("keep this"));
        // Turned off again so that later tests do not write logs.
        Constants.IS_AUTO_SAVE_CHAT = false;
    }

    @Test
    public void saveChatWritesTheMessagePane() throws Exception {
        openChat();
        send(a, "save me");
        File file = new File(folder.getRoot(), "chat.txt");
        // Queued with invokeLater so the test thread is not held while the save dialog is up.
        SwingUtilities.invokeLater(() -> new ChatSaveListener(a.getMa()));
        waitFor("the save dialog", () -> chooser() != null);
        onEdt(() -> {
            JFileChooser chooser = chooser();
            chooser.setSelectedFile(file);
            // This has the same effect as choosing the file and pressing the dialog's approve
            // button.
            chooser.approveSelection();
        });
        waitFor("the saved chat", () -> file.length() > 0);
        // The saved file has to match A's message pane exactly.
        assertEquals(text(a), new String(Files.readAllBytes(file.toPath())));
        assertFalse(text(a).isEmpty());
    }

    private static JFileChooser chooser() {
        // Returns the file chooser from the first showing dialog, or null while no dialog is up.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return com.teldatix.zm.TestUtil.find((JDialog) window, JFileChooser.class);
            }
        }
        return null;
    }

    /**
     * Searches depth first for the label whose tooltip matches, and returns null if there is none.
     */
    private static JLabel findLabel(java.awt.Container container, String toolTip) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel && toolTip.equals(((JLabel) component).getToolTipText())) {
                return (JLabel) component;
            }
            if (component instanceof java.awt.Container) {
                JLabel label = findLabel((java.awt.Container) component, toolTip);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }
}
