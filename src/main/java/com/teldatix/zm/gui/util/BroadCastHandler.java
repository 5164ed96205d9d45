/*
 * Announces this instance on the local network and starts listening for replies. entry binds the
 * shared UDP socket on the main broadcasting port and starts a BroadCastReceiver on it. It then
 * hands a hello datagram to a BroadCastSend thread, which sends it to every address from
 * getBroadcastAddr. Because the static dsock is the one socket both threads use, replies that
 * peers send back to the sender's port reach the receiver. getBroadcastAddr builds its targets
 * from Constants.BROADCASTING_IP, the local host address, its derived subnet broadcast and each
 * address in ZionMessenger.groups, with cutCString splitting the comma list.
 */
package com.teldatix.zm.gui.util;

import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

public class BroadCastHandler {
    private int port;
    private int[] ports;
    /**
     * The one bound socket, set in entry and shared by the receiver thread and the hello sender.
     */
    public static DatagramSocket dsock;
    private Hashtable dialupmember = new Hashtable();
    public static final long IPMSG_BR_ENTRY = 0x000001;
    private ZionMessengerGUI zionMessenger;

    public ZionMessengerGUI getZionMessenger() {
        return zionMessenger;
    }

    public void setZionMessenger(ZionMessengerGUI zionMessenger) {
        this.zionMessenger = zionMessenger;
    }

    public BroadCastHandler(ZionMessengerGUI zionMessenger) {
        this.zionMessenger = zionMessenger;

    }

    public void entry() {
        // Keep retrying, once a second, until the broadcast port can be bound
        while (true) {
            port = Constants.MAIN_BROADCASTING_PORT;
            try {
                dsock = new DatagramSocket(port);
            } catch (SocketException ex) {

                // On a bind failure, such as the port already being in use, the error is logged,
                // the thread waits a second and the bind is tried again; an interrupt only cuts
                // the wait short.
                Constants.log.error(ex.getMessage());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Constants.log.error(ie.getMessage(), ie);
                }
                continue;
            }
            // Only a bind failure loops; after one successful pass the loop breaks, so the
            // receiver is started once and the hello is sent once.
            new BroadCastReceiver(dsock, zionMessenger).start();
            String user = System.getProperty("user.name");
            // Fields are padded to a width of 20 by Util.addPadding; the receiver strips them
            // again with Util.removePadding.
            String finalUser = Util.addPadding(user, 20);

            PreferencesProcess preferencesProcess = new PreferencesProcess();
            Preferences preferences = preferencesProcess.deserializeSettings();
            String nickName = "";
            // Missing settings or an unset nickname leave an empty nickname, which is still
            // padded; receivers then fall back to the user name.
            if (preferences != null && preferences.getNickName() != null)
                nickName = preferences.getNickName();
            nickName = Util.addPadding(nickName, 20);
            // The wire format is hello&user&nick; the receiver splits on '&' and reads the first
            // token as the command.
            String msg = "hello&" + finalUser + "&" + nickName;
            Thread brThread =
                    new BroadCastSend(dsock, msg.getBytes(), getBroadcastAddr(), false);
            brThread.start();
            break;
        }
    }


    BroadCastAddress[] getBroadcastAddr() {
        BroadCastAddress[] tmpaddr = null;
        String[] strbroadcasts;
        int dialup = dialupmember.size();
        // Only the main broadcasting port is used, so each address gets exactly one slot.
        ports = new int[1];
        ports[0] = Constants.MAIN_BROADCASTING_PORT;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            String localHostName = localHost.getHostName();
            InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);

            // The last address resolved for the host name is taken as the local one.
            String tmpstr = localAddresses[localAddresses.length - 1].getHostAddress();
            String tmpstrBroad = tmpstr;
            // Derive the subnet broadcast address by replacing the last octet
            if (tmpstr.indexOf(".") > 0)
                tmpstrBroad = tmpstr.substring(0,tmpstr.lastIndexOf(".")) + ".255";

            if (tmpstrBroad.equals("127.0.0.255"))
                strbroadcasts = cutCString(Constants.BROADCASTING_IP + "," + tmpstr);
            else
                strbroadcasts = cutCString(Constants.BROADCASTING_IP + "," + tmpstr + "," + tmpstrBroad);

            // The array holds one slot per address and port, followed by one per group. With 3
            // addresses, 1 port and 2 groups it has 5 slots, and the groups start at index 3. An
            // address that can't be resolved, or a group whose entry throws, leaves a null slot
            // that BroadCastSend skips.
            tmpaddr = new BroadCastAddress[strbroadcasts.length * ports.length +  ZionMessenger.groups.size()];
            for (int i = 0; i < strbroadcasts.length; i++) {
                for (int j = 0; j < ports.length; j++) {
                    try {
                        tmpaddr[i * ports.length + j] = new BroadCastAddress(ports[j], InetAddress.getByName(strbroadcasts[i]));
                    } catch (UnknownHostException ex) {
                        tmpaddr[i * ports.length + j] = null;
                    }
                }
            }
            int count =strbroadcasts.length * ports.length;

            for (Map.Entry<String, InetAddress> entry : ZionMessenger.groups.entrySet()) {
                try {
                    tmpaddr[count] = new BroadCastAddress(Constants.MAIN_BROADCASTING_PORT, entry.getValue());
                    count++;
                } catch (Exception e) {
                    Constants.log.error(e.getMessage(), e);
                }
            }
        } catch (UnknownHostException ex) {
            Constants.log.error(ex.getMessage(), ex);
        } catch (MissingResourceException ex) {
            tmpaddr = new BroadCastAddress[ports.length + dialup];
            for (int i = 0; i < ports.length; i++) {
                try {
                    tmpaddr[i] =
                            new BroadCastAddress(ports[i], InetAddress.getByName("255.255.255.255"));
                } catch (UnknownHostException exx) {
                    tmpaddr[i] = null;
                }
            }
        }
        // On UnknownHostException the array is returned as far as it was filled, or null if the
        // failure came before it was created.
        return tmpaddr;
    }


    /**
     * Splits on commas and trims each token; StringTokenizer skips empty tokens, so " a,,b " gives
     * two entries, a and b.
     */
    String[] cutCString(String cstr) {
        StringTokenizer tokenizer = new StringTokenizer(cstr, ",");
        String[] tmpstrs = new String[tokenizer.countTokens()];
        for (int i = 0; i < tmpstrs.length; i++)
            tmpstrs[i] = tokenizer.nextToken().trim();
        return tmpstrs;
    }

}
