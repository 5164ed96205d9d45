/*
 * Shows the users found on the network in a sorted, read-only table, and turns toolbar clicks into
 * actions: a chat or file transfer to the selected row's IP address (each on its own thread), a
 * new conference window, a refresh, preferences, the broadcast address list and log-off. loadUsers
 * copies ZionMessenger.getUsers into the table model on the event thread. The TableSorter that
 * sits between that model and the table keeps the rows ordered by name. The public static maps
 * hold state that any class in the process can reach without a reference to this frame; smileyMap
 * is filled once when the class loads.
 */
package com.teldatix.zm.main.gui;

import com.teldatix.zm.chat.ChatClient;
import com.teldatix.zm.ft.FileClient;
import com.teldatix.zm.gui.util.TableSorter;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.process.BroadCastAddressProcess;
import com.teldatix.zm.util.BroadCastAddress;

import images.Resource;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The main window: the users online, and the actions that start a chat, a conference or a file
 * transfer. Closing it only hides it; the tray's Open brings it back.
 */
public class ZionMessengerGUI extends javax.swing.JFrame {

    /**
     * Loaded when the class initialises, so a missing bundle makes class initialisation fail with
     * MissingResourceException.
     */
    public static ResourceBundle resources = ResourceBundle.getBundle("com.teldatix.zm.main.gui.messages");
    /**
     * Class.getResource resolves these names relative to the package of Resource, so the images
     * must sit beside that class.
     */
    public static URL iconUrl = Resource.class.getResource("chat.png");
    public static URL conferenceUrl = Resource.class.getResource("conference.png");
    /**
     * A one-element array: a single blink frame.
     */
    public static Image[] blinkImages = {new ImageIcon(Resource.class.getResource("blink.png")).getImage()};
    /**
     * The codes SmileyGUI inserts, each with the icon it shows as.
     */
    public static Map<String, ImageIcon> smileyMap = new LinkedHashMap<String, ImageIcon>();
    /**
     * Static, so chat windows opened from network threads can be found without a reference to this
     * frame.
     */
    public static Map<String, ChatGui> chatGuiMap = new HashMap<String, ChatGui>();
    public static Map<String, ConferenceGUI> confGuiMap = new HashMap<String, ConferenceGUI>();
    /**
     * Chat id of a conference to the sockets of its other users.
     */
    public static Map<String, List<Socket>> confSockets = new HashMap<String, List<Socket>>();
    /**
     * Peer IP address to the ids of its chats and conferences.
     */
    public static Map<String, List<String>> ipChatGuiIdMap = new HashMap<String, List<String>>();

    static {
        // Each pair is a smiley code and an icon file base name. Because smileyMap is a
        // LinkedHashMap, it iterates in this order, with ":-)" first.
        String[][] smileys = {{":-)", "smile"}, {":-D", "grin"}, {":-(", "sad"}, {"|-)", "smiley_cool"},
                {"%-)", "confused"}, {":'-(", "cry"}, {":@", "mad"}, {";-)", "wink"}, {":-O", "surprised"},
                {":-h", "hm"}, {":-s", "shock"}, {":-p", "razz"}};
        for (String[] smiley : smileys) {
            // For example, {":-D", "grin"} loads "smiley/grin.png" and stores it under the key
            // ":-D".
            smileyMap.put(smiley[0], new ImageIcon(Resource.class.getResource("smiley/" + smiley[1] + ".png")));
        }
    }

    /**
     * getSelectedIp reads the IP from index 2, so that column has to stay third.
     */
    private static final Object[] USER_COLUMNS = {"Name", "Username", "IP Address"};
    private JTable jTable_users = new JTable();
    /**
     * No cell is ever editable, so a double click reaches the chat listener instead of opening a
     * cell editor.
     */
    private DefaultTableModel userModel = new DefaultTableModel(USER_COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    };
    /**
     * The sorter gets the header so that header clicks can change the sort; the table shows the
     * sorter, not userModel directly.
     */
    private TableSorter userSorter = new TableSorter(userModel, jTable_users.getTableHeader());

    public ZionMessengerGUI() {
        setTitle("Zion IP Messenger");
        setIconImage(new ImageIcon(iconUrl).getImage());
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Each action runs on the event thread, from the button's action listener.
        addAction(toolBar, "Chat", () -> startChat());
        addAction(toolBar, "Conference", () -> new ConferenceGUI().setVisible(true));
        addAction(toolBar, "Send File", () -> sendFile());
        // refreshList runs before loadUsers, and loadUsers only queues its work, so the table is
        // refilled after this handler returns.
        addAction(toolBar, "Refresh", () -> {
            ZionMessenger.refreshList();
            loadUsers();
        });
        addAction(toolBar, "Preferences", () -> new PreferencesGUI(this, true).setVisible(true));
        addAction(toolBar, "Broadcast Addresses", () -> editBroadCastAddresses());
        // As LogOffTest checks, logOffUser broadcasts a goodbye packet and then ends the process
        // with status 0.
        addAction(toolBar, "Exit", () -> ZionMessenger.logOffUser());
        getContentPane().add(toolBar, BorderLayout.NORTH);

        jTable_users.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects a row; a double click starts a chat with that row's
                // address.
                if (e.getClickCount() == 2) {
                    startChat();
                }
            }
        });
        // Set after the sorter has been built around the header, so the rows and clicks the table
        // sees come from the sorter.
        jTable_users.setModel(userSorter);
        getContentPane().add(new JScrollPane(jTable_users), BorderLayout.CENTER);
        setSize(720, 420);
        setLocationRelativeTo(null);
    }

    /**
     * The Runnable is wrapped in an ActionListener, so the action runs on the event thread when
     * the button is pressed.
     */
    private static void addAction(JToolBar toolBar, String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        toolBar.add(button);
    }

    /**
     * Refills the user table, sorted by name, from ZionMessenger.getUsers.
     */
    public void loadUsers() {
        // Queued on the event thread so network threads can call this. The user list is read when
        // the task runs, not when loadUsers is called.
        SwingUtilities.invokeLater(() -> {
            List<User> users = ZionMessenger.getUsers();
            Object[][] data = new Object[users.size()][];
            for (int i = 0; i < data.length; i++) {
                User user = users.get(i);
                data[i] = new Object[]{user.getNickName(), user.getUserName(), user.getIp()};
            }
            // Replaces every row and the columns in one step, so users who have gone are dropped.
            userModel.setDataVector(data, USER_COLUMNS);
            // The sort is applied again after each refill, keeping the rows in ascending name
            // order.
            userSorter.setSortingStatus(0, TableSorter.ASCENDING);
        });
    }

    private String getSelectedIp() {
        // The index refers to the sorted view; JTable.getValueAt below takes the same view index,
        // so the two agree. The value is -1 when no row is selected.
        int row = jTable_users.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "No users selected!", "Warning", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // Column 2 holds the IP address, as placed by loadUsers.
        return (String) jTable_users.getValueAt(row, 2);
    }

    private void startChat() {
        String ip = getSelectedIp();
        if (ip != null) {
            // The connection runs on its own thread, so the window stays responsive while
            // ChatClient connects.
            new Thread(new ChatClient(ip)).start();
        }
    }

    private void sendFile() {
        String ip = getSelectedIp();
        if (ip == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        // Only an approved choice starts a transfer; cancelling the dialog sends nothing.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            new Thread(new FileClient(ip, chooser.getSelectedFile())).start();
        }
    }

    private void editBroadCastAddresses() {
        List<String> addresses = new ArrayList<String>();
        // The addresses saved earlier are read back to prefill the dialog.
        for (BroadCastAddress address : new BroadCastAddressProcess().deserializeBroadCastAddresses()) {
            addresses.add(address.getAddress());
        }
        // Returns null on cancel, which changes nothing. An empty answer is not null, so it saves
        // an empty list.
        String text = JOptionPane.showInputDialog(this, "Extra broadcast addresses, separated by commas:",
                String.join(", ", addresses));
        if (text != null) {
            saveBroadCastAddresses(text);
        }
    }

    /**
     * Saves the comma-separated addresses to BroadCast.zd and sends hello to them from now on.
     */
    public void saveBroadCastAddresses(String text) {
        List<BroadCastAddress> addresses = new ArrayList<BroadCastAddress>();
        for (String address : text.split(",")) {
            if (!address.trim().equals("")) {
                addresses.add(new BroadCastAddress(address.trim()));
            }
        }
        // The list is written first and only then handed to ZionMessenger.
        new BroadCastAddressProcess().serializeBroadCastAddress(addresses);
        ZionMessenger.addNewBroadCastAddresses(addresses);
    }
}
