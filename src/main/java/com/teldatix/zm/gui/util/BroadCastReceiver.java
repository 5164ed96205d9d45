/*
 * Listens on the shared socket for peer presence datagrams and keeps ZionMessenger.userMap, keyed
 * by the sender's IP, in step with them. A hello from another host is answered with a direct hands
 * reply carrying this user's padded name and nickname, and the sender is then added. A hands adds
 * its sender without a reply, and a goodb removes its sender. After each of these messages the GUI
 * reloads its user list. The thread runs until a receive fails.
 */
package com.teldatix.zm.gui.util;

import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class BroadCastReceiver extends Thread {
    private DatagramSocket dsock;
    /**
     * receive cuts any datagram longer than 50 bytes to this size, so the command, name and
     * nickname together must fit within it.
     */
    private static final int MAXBUF = 50;


    ZionMessengerGUI zionMessenger;

    public BroadCastReceiver(DatagramSocket dsock, ZionMessengerGUI zionMessenger) {
        this.dsock = dsock;
        this.zionMessenger = zionMessenger;
    }

    public void run() {
        while (true) {
            byte[] buf = new byte[MAXBUF];
            DatagramPacket dpack = new DatagramPacket(buf, buf.length);
            try {
                dsock.receive(dpack);
                int port = dpack.getPort();
                InetAddress addr = dpack.getAddress();
                // Only the received length is decoded, and the buffer is new on each pass, so no
                // bytes from an earlier packet remain.
                String pack = new String(buf, 0, dpack.getLength());

                // tok[0] always exists, since split returns at least one element; a bare "hello"
                // gives length 1 and is ignored by the guards below.
                String[] tok = pack.split("&");
                if (tok[0].equalsIgnoreCase("hello") && tok.length > 1) {
                    String ip = addr.getHostAddress();

                    String user = System.getProperty("user.name");
                    String finalUser = Util.addPadding(user, 20);
                    PreferencesProcess preferencesProcess = new PreferencesProcess();
                    // Settings are read again on every hello, so a changed nickname is used in the
                    // next reply.
                    Preferences preferences = preferencesProcess.deserializeSettings();
                    String nickName = "";
                    if (preferences != null && preferences.getNickName() != null)
                        nickName = preferences.getNickName();
                    nickName = Util.addPadding(nickName, 20);

                    InetAddress localHost = InetAddress.getLocalHost();
                    String localHostName = localHost.getHostName();
                    InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
                    List localAddrList = Arrays.asList(localAddresses);

                    // Packets from this host, such as its own broadcast hello, are neither
                    // answered nor listed.
                    if (!localAddrList.contains(addr) && !NetUtil.localHost(ip)) {
                        // Answer the greeting directly to the sender
                        String msg = "hands&" + finalUser + "&" + nickName;
                        // The reply goes straight back to the sender's source port instead of
                        // being broadcast.
                        BroadCastAddress broadCastAddress = new BroadCastAddress(port, addr);
                        BroadCastSend.send(dsock, msg.getBytes(), broadCastAddress);
                        // A known IP keeps its first entry; a repeated hello is still answered but
                        // does not overwrite the stored names.
                        if (!ZionMessenger.userMap.containsKey(ip)) {
                            String name = addr.getHostName();
                            String userTmp = Util.removePadding(tok[1]);
                            String nickNameTmp = userTmp;
                            // The nickname falls back to the user name when the third field is
                            // missing or only padding, so a hello carrying just the name bob
                            // stores bob as both.
                            if (tok.length > 2 && !Util.removePadding(tok[2]).trim().equals(""))
                                nickNameTmp = Util.removePadding(tok[2]);

                            User userNode = new User();
                            userNode.setHostName(name);
                            userNode.setUserName(userTmp);
                            userNode.setNickName(nickNameTmp);
                            userNode.setIp(ip);
                            ZionMessenger.userMap.put(ip, userNode);
                        }
                        zionMessenger.loadUsers();
                    }
                }
                if (tok[0].equalsIgnoreCase("hands") && tok.length > 1) {
                    String ip = addr.getHostAddress();

                    // Unlike the hello branch, only NetUtil.localHost is checked here, and
                    // loadUsers runs even when nothing was added.
                    if (!NetUtil.localHost(ip) && !ZionMessenger.userMap.containsKey(ip)) {
                        String name = addr.getHostName();
                        String user = Util.removePadding(tok[1]);
                        String nickName = user;
                        if (tok.length > 2 && !Util.removePadding(tok[2]).trim().equals(""))
                            nickName = Util.removePadding(tok[2]);
                        User userNode = new User();
                        userNode.setHostName(name);
                        userNode.setUserName(user);
                        userNode.setNickName(nickName);
                        userNode.setIp(ip);
                        ZionMessenger.userMap.put(ip, userNode);
                    }
                    zionMessenger.loadUsers();
                }
                // goodb needs no payload; removing an unknown IP changes nothing, and the list is
                // reloaded either way.
                if (tok[0].equalsIgnoreCase("goodb")) {
                    String ip = addr.getHostAddress();

                    if (!NetUtil.localHost(ip)) {

                        if (ZionMessenger.userMap.containsKey(ip)) {
                            ZionMessenger.userMap.remove(ip);
                        }
                    }
                    zionMessenger.loadUsers();
                }
            } catch (IOException ex) {
                // Any receive failure, for example the socket being closed, ends the loop and with
                // it the thread.
                Constants.log.error(ex.getMessage(), ex);
                break;
            }
        }
    }
}
