/*
 * Starts the messenger and holds its shared static state. main reads ports from a properties file
 * and checks they are free behind a splash progress bar. It then starts the chat, file and
 * conference server threads, shows the main window and tray icon, and finally creates a
 * BroadCastHandler and calls entry on it. Peers live in userMap, whose keys are compared with
 * local IP strings, and resolved broadcast addresses live in groups. Presence goes out as "hello"
 * and "goodb" broadcasts built from padded user and nick names.
 */
package com.teldatix.zm.gui.util;

import com.teldatix.zm.chat.ChatConfServer;
import com.teldatix.zm.chat.ChatServer;
import com.teldatix.zm.ft.FileServer;
import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.ConferenceGUI;
import com.teldatix.zm.main.gui.JLogoFrame;
import com.teldatix.zm.main.gui.PreferencesGUI;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.process.BroadCastAddressProcess;
import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.BroadCastAddress;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;

import images.Resource;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Every member is static, so the maps and GUI references here are shared by the whole process.
 */
public class ZionMessenger {

    /**
     * refreshList assigns a new empty map instead of clearing this one, so a reference taken
     * before a refresh keeps the old entries; read the field each time.
     */
    public static HashMap<String, User> userMap = new HashMap<String, User>();
    private static ZionMessengerGUI zionMessenger;

    /**
     * Keyed by the address string as saved; addNewBroadCastAddresses replaces the whole map.
     */
    public static Map<String, InetAddress> groups = new HashMap<String, InetAddress>();
    /**
     * Filled once in main from BroadCastAddressProcess and read only there, to seed groups.
     */
    private static List<BroadCastAddress> broadCastAddresses;
    private static JLogoFrame logoFrame;
    private static JProgressBar progress;
    /**
     * Maximum of the splash progress bar: initialCheck sets it to 1, 2 and 3 and main sets it to 4
     * just before the splash is disposed.
     */
    private static int maxCount = 4;
    /**
     * Kept with trayIcon so a later addTrayIcon call can remove the icon it replaces.
     */
    private static SystemTray tray;
    /**
     * Null until the end of main, so refreshList and logOffUser called earlier throw a
     * NullPointerException inside their try, which is only logged.
     */
    public static BroadCastHandler broadCastHandler;
    private static TrayIcon trayIcon;

    /**
     * Copies the map values into a new list, in HashMap iteration order rather than arrival order;
     * an empty map gives an empty list.
     */
    public static List<User> getUsers() {
        List<User> users = new ArrayList<User>();
        Set set = userMap.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, User> me = (Map.Entry) i.next();
            User user = me.getValue();

            users.add(user);
        }
        return users;
    }

    /**
     * Resolves the local host name to every address it has and returns the users whose key is none
     * of them, so this machine's own entry is dropped.
     */
    public static List<User> getOtherUsers() {
        List<User> users = new ArrayList<User>();
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            String localHostName = localHost.getHostName();
            InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
            List<String> localIPs = new ArrayList<String>();
            for (int i = 0; i < localAddresses.length; i++) {
                localIPs.add(localAddresses[i].getHostAddress());
            }
            Set set = userMap.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry<String, User> me = (Map.Entry) i.next();
                String key = me.getKey();
                if (!localIPs.contains(key)) {


                    User user = me.getValue();

                    users.add(user);
                }
            }
        } catch (UnknownHostException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
        return users;
    }

    /**
     * Empties the user list and broadcasts a hello; the map stays empty here and is filled only by
     * code outside this method.
     */
    public static void refreshList() {
        userMap = new HashMap<String, User>();
        String user = System.getProperty("user.name");
        // The user name and nickname both go through Util.addPadding with width 20, so each sender
        // builds the same message layout.
        String finalUser = Util.addPadding(user, 20);

        PreferencesProcess preferencesProcess = new PreferencesProcess();
        Preferences preferences = preferencesProcess.deserializeSettings();
        String nickName = "";
        // Missing preferences or a null nickname give an empty nickname, which is still padded.
        if (preferences != null && preferences.getNickName() != null) {
            nickName = preferences.getNickName();
        }
        nickName = Util.addPadding(nickName, 20);
        // A user "ann" with nickname "Bob" gives "hello&" + padded "ann" + "&" + padded "Bob".
        String msg = "hello" + "&" + finalUser + "&" + nickName;
        try {
            // getBytes uses the platform default charset; this call passes false as the last
            // argument, where logOffUser passes true.
            Thread brThread = new BroadCastSend(BroadCastHandler.dsock, msg.getBytes(), broadCastHandler.getBroadcastAddr(), false);
            brThread.start();
        } catch (Exception ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Broadcasts "goodb&" plus the padded user name, with no nickname; the tray Exit item calls
     * only this method.
     */
    public static void logOffUser() {
        String user = System.getProperty("user.name");
        String finalUser = Util.addPadding(user, 20);
        String msg = "goodb" + "&" + finalUser;
        try {
            Thread brThread = new BroadCastSend(BroadCastHandler.dsock, msg.getBytes(), broadCastHandler.getBroadcastAddr(), true);
            brThread.start();
        } catch (Exception ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
    }

    public static void main(String[] args) {
        try {
            // Called first, before any config is read or any socket is opened.
            NetUtil.allowChatCipherSuite();
            Properties properties = new Properties();
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(new FileInputStream("ZionMessengerConfig.properties"), "UTF-8");
                properties.load(in);
                // Client and server ports are set from the same key, so each pair is always equal
                // after a full load.
                Constants.MAIN_BROADCASTING_PORT = Integer.parseInt(properties.getProperty("broadcastPort"));
                Constants.CHAT_CLIENT_PORT = Integer.parseInt(properties.getProperty("chatPort"));
                Constants.CHAT_SERVER_PORT = Integer.parseInt(properties.getProperty("chatPort"));
                // The conference ports are one above the chat port, so chatPort 5000 gives 5001.
                // Both ports must be free for initialCheck to pass.
                Constants.CHAT_CONF_SERVER_PORT = Integer.parseInt(properties.getProperty("chatPort")) + 1;
                Constants.CHAT_CONF_CLIENT_PORT = Integer.parseInt(properties.getProperty("chatPort")) + 1;
                Constants.FILE_CLIENT_PORT = Integer.parseInt(properties.getProperty("filePort"));
                Constants.FILE_SERVER_PORT = Integer.parseInt(properties.getProperty("filePort"));
                Constants.BROADCASTING_IP = properties.getProperty("defBroadCastIP");


            } catch (Exception ex) {
                Constants.log.error(ex.getMessage(), ex);
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        Constants.log.error(ex.getMessage(), ex);
                    }
                }
            }
            // The system look and feel applies to the splash and error frames built in
            // initialCheck. Synthetica is installed later, just before the main window is created.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Loaded before initialCheck can exit, but used only after the servers and window
            // exist.
            BroadCastAddressProcess broadCastAddressProcess = new BroadCastAddressProcess();
            broadCastAddresses = broadCastAddressProcess.deserializeBroadCastAddresses();

            // Runs after the file values and before initialCheck, so the ports checked are the
            // ones left after this call.
            if (args.length > 0) {
                Util.updatePortValues(args[0]);
            }
            // May end the process with System.exit, so nothing below runs if a port is busy.
            initialCheck();
            PreferencesProcess preferencesProcess = new PreferencesProcess();
            Preferences preferences = preferencesProcess.deserializeSettings();
            // Null preferences skip the folder update and leave the defaults in Constants.
            if (preferences != null) {
                Util.updateFolderValues(preferences);
            }
            // Each server runs on its own thread, started before the main window is built.
            Thread chatServer = new Thread(new ChatServer());
            chatServer.start();
            Thread fileServer = new Thread(new FileServer());
            fileServer.start();
            Thread chatConfServer = new Thread(new ChatConfServer());
            chatConfServer.start();
            UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
            zionMessenger = new ZionMessengerGUI();
            zionMessenger.loadUsers();
            // Starts with the static icon and no balloon message.
            addTrayIcon(false, null);
            // As in addNewBroadCastAddresses, an address that fails to resolve is logged and
            // skipped.
            for (BroadCastAddress address : broadCastAddresses) {
                try {
                    InetAddress group = InetAddress.getByName(address.getAddress());
                    groups.put(address.getAddress(), group);
                } catch (UnknownHostException ex) {
                    Constants.log.error(ex.getMessage(), ex);
                }
            }
            // Fills the bar before the splash goes away, even though no step between 3 and 4 is
            // tracked.
            progress.setValue(maxCount);
            logoFrame.dispose();
            zionMessenger.setVisible(true);
            // Created only after the window is visible, so this is when refreshList and logOffUser
            // can first broadcast.
            broadCastHandler = new BroadCastHandler(zionMessenger);
            broadCastHandler.entry();

        } catch (Exception ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
    }

    /**
     * The parameter hides the static broadCastAddresses field, which this method leaves unchanged.
     * A fresh groups map is built, duplicate addresses are skipped by containsKey, and the list is
     * refreshed so a hello goes out at once.
     */
    public static void addNewBroadCastAddresses(List<BroadCastAddress> broadCastAddresses) {
        groups = new HashMap<String, InetAddress>();
        for (BroadCastAddress broadCastAddress : broadCastAddresses) {
            if (!groups.containsKey(broadCastAddress.getAddress())) {
                try {
                    InetAddress group = InetAddress.getByName(broadCastAddress.getAddress());
                    groups.put(broadCastAddress.getAddress(), group);
                } catch (Exception e) {
                    Constants.log.error(e.getMessage(), e);
                }
            }
        }
        ZionMessenger.refreshList();
    }

    /**
     * Shows the splash and tests the broadcast, chat, file and conference client ports through
     * NetUtil.isPortAvailable.
     */
    private static void initialCheck() {
        URL url = Resource.class.getResource("logo.png");
        logoFrame = new JLogoFrame(url);
        logoFrame.setAlwaysOnTop(true);
        progress = logoFrame.getProgressBar();
        progress.setMaximum(maxCount);
        boolean mainPort = NetUtil.isPortAvailable(Constants.MAIN_BROADCASTING_PORT);
        progress.setValue(1);
        boolean chatPort = NetUtil.isPortAvailable(Constants.CHAT_CLIENT_PORT);
        progress.setValue(2);
        boolean filePort = NetUtil.isPortAvailable(Constants.FILE_CLIENT_PORT);
        // The file and conference checks share progress step 3.
        boolean confPort = NetUtil.isPortAvailable(Constants.CHAT_CONF_CLIENT_PORT);
        progress.setValue(3);
        // One busy port is enough: the error dialog stays for ten seconds and the process exits
        // with status 0.
        if (!mainPort || !chatPort || !filePort || !confPort) {
            progress.setValue(maxCount);
            logoFrame.dispose();
            JDialog errorFrame = GUIUtil.displayMessage(0, 0, "Zion IP Messenger Error Message : Required Ports On The System Are Not Free. Exiting Application.");
            Dimension dim = errorFrame.getSize();
            GUIUtil.CompCenterCords cords = GUIUtil.getCompCenterCords(dim.width, dim.height);
            errorFrame.setLocation(cords.getX(), cords.getY());
            try {
                // The sleep blocks the calling thread, here main, which keeps the dialog on screen
                // until dispose.
                Thread.sleep(10000L);
            } catch (InterruptedException ie) {
                Constants.log.error(ie.getMessage(), ie);
            }
            errorFrame.dispose();
            System.exit(0);
        }
    }

    /**
     * Rebuilds the tray icon from scratch, choosing the animated or static image. A non-null
     * message is shown as an info balloon, and animated decides what a single click does.
     */
    public static void addTrayIcon(final boolean animated, String message) {

        // Removed first so that only one icon is ever in the tray, even when the new one cannot be
        // added.
        if (trayIcon != null) {
            tray.remove(trayIcon);
        }
        // Without tray support nothing is added, though an old icon has already been removed
        // above.
        if (SystemTray.isSupported()) {

            try {
                tray = SystemTray.getSystemTray();
                ImageIcon imageIcon;
                if (animated) {
                    imageIcon = new ImageIcon(Resource.class.getResource("tray_anim.gif"));
                } else {
                    imageIcon = new ImageIcon(Resource.class.getResource("tray.gif"));
                }

                PopupMenu popup = new PopupMenu();

                MenuItem item = new MenuItem("Settings");
                popup.add(item);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new PreferencesGUI(null, true).setVisible(true);
                    }
                });

                item = new MenuItem("View Log Directory");
                popup.add(item);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            String location = "";
                            // A null or empty CHAT_FILE_DIR leaves location as "", which new File
                            // turns into a relative path.
                            if (Constants.CHAT_FILE_DIR != null && !Constants.CHAT_FILE_DIR.equals("")) {
                                location = Constants.CHAT_FILE_DIR;
                            }
                            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                Desktop.getDesktop().browse(new File(location).toURI());
                            } else {
                                JOptionPane.showMessageDialog(null, "Not Supported", "Warning", JOptionPane.WARNING_MESSAGE);
                            }
                        } catch (Exception ex) {
                            Constants.log.error(ex.getMessage(), ex);
                        }
                    }
                });
                // Shows the main window and reloads its user list, as a double click on the icon
                // does.
                item = new MenuItem("Open");
                popup.add(item);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        zionMessenger.setVisible(true);
                        zionMessenger.loadUsers();
                    }
                });

                item = new MenuItem("Exit");
                popup.add(item);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ZionMessenger.logOffUser();

                    }
                });

                trayIcon = new TrayIcon(imageIcon.getImage(),
                        "Zion IP Messenger 1.0 Beta", popup);
                tray.add(trayIcon);
                if (message != null) {
                    trayIcon.displayMessage("Zion IP Messenger", message, TrayIcon.MessageType.INFO);
                }

                // A double click always opens the main window; a single click does something only
                // when this icon was built as animated.
                trayIcon.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            zionMessenger.setVisible(true);
                            zionMessenger.loadUsers();
                        } else {
                            // A single click on the animated icon opens the windows holding unseen messages
                            if (animated) {
                                Map<String, ChatGui> chatGuiMap = ZionMessengerGUI.chatGuiMap;
                                Set set = chatGuiMap.entrySet();
                                Iterator i = set.iterator();
                                while (i.hasNext()) {
                                    Map.Entry<String, ChatGui> me = (Map.Entry) i.next();
                                    ChatGui chatGui = me.getValue();
                                    // Only hidden windows whose new-message flag is still false
                                    // are shown; the flag is then set so the next click skips
                                    // them.
                                    if (!chatGui.isVisible()) {
                                        if (!chatGui.getIsNewMessageShown()) {
                                            chatGui.setVisible(true);
                                            chatGui.setIsNewMessageShown(true);

                                        }
                                    }
                                }

                                Map<String, ConferenceGUI> confMap = ZionMessengerGUI.confGuiMap;
                                Set set1 = confMap.entrySet();
                                Iterator i1 = set1.iterator();
                                while (i1.hasNext()) {
                                    Map.Entry<String, ConferenceGUI> me = (Map.Entry) i1.next();
                                    ConferenceGUI conferenceGUI = me.getValue();
                                    if (!conferenceGUI.isVisible()) {
                                        if (!conferenceGUI.getIsNewMessageShown()) {
                                            conferenceGUI.setVisible(true);
                                            conferenceGUI.setIsNewMessageShown(true);

                                        }
                                    }
                                }
                                // After the hidden windows are shown, the icon is rebuilt as the
                                // static one with no message.
                                tray.remove(trayIcon);
                                addTrayIcon(false, null);
                            }
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }
                });
            } catch (AWTException ex) {
                Constants.log.error("Error in  Adding Tray Icon ", ex);
            }
        }
    }

    /**
     * Resolves the local host name, takes the last address returned, and finds the interface in
     * list that carries it. It returns null when no interface matches or the host cannot be
     * resolved.
     */
    static NetworkInterface getNetworkInterface(List<NetworkInterface> list) throws SocketException {
        try {

            NetworkInterface networkInterface = null;

            InetAddress localHost = InetAddress.getLocalHost();
            String localHostName = localHost.getHostName();

            InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
            // getAllByName throws rather than return an empty array, so this index is always
            // valid.
            String ip = localAddresses[localAddresses.length - 1].getHostAddress();

            for (NetworkInterface networkInterfaceTmp : list) {
                Enumeration<InetAddress> inetAddresses = networkInterfaceTmp.getInetAddresses();
                for (InetAddress inetAddressTmp : Collections.list(inetAddresses)) {
                    if (inetAddressTmp.getHostAddress().trim().equals(ip)) {
                        networkInterface = networkInterfaceTmp;
                        // Exits only the inner loop, so a later interface in list with the same
                        // address replaces this match.
                        break;
                    }
                }
            }
            return networkInterface;
        } catch (UnknownHostException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
        return null;
    }
}
