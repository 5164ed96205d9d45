/*
 * Runs on its own thread: run opens a TLS socket, writes the handshake and builds a ChatGui
 * registered under the new id in ZionMessengerGUI.chatGuiMap (through setId) and
 * ZionMessengerGUI.ipChatGuiIdMap. It then reads the socket byte by byte until end of stream,
 * appending each finished message to the window. Whether the loop ends or fails, the finally block
 * removes the id from both maps, marks the peer closed and closes the socket.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.gui.util.GUID;
import com.teldatix.zm.gui.util.GuiIconBlink;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Starts a one-to-one chat with the peer at ip: sends a new chat id and the user name, each
 * followed by 0xFE, to the peer's ChatServer, then shows the peer's name and messages.
 */
public class ChatClient implements Runnable {

    private String ip;

    public ChatClient(String ip) {
        this.ip = ip;
    }

    public void run() {
        SSLSocket socket = null;
        ChatGui chat = null;
        // Made before the try so the finally block can remove it from both maps even when
        // connecting fails.
        String chatId = GUID.generateId();
        try {
            socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(ip, Constants.CHAT_CLIENT_PORT);
            // Enables the same NetUtil.CHAT_CIPHER_SUITES list that ChatServer enables on its
            // server socket.
            socket.setEnabledCipherSuites(NetUtil.CHAT_CIPHER_SUITES);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // The id and the user name are each ended by 0xFE, the same terminator the read loop
            // below expects from the peer.
            out.write(chatId.getBytes());
            out.write(0xFE);
            out.write(System.getProperty("user.name").getBytes());
            out.write(0xFE);
            out.flush();

            chat = new ChatGui(socket);
            chat.setId(chatId);
            // A peer can have several open chats, so each ip maps to a list of chat ids, created
            // on first use.
            if (!ZionMessengerGUI.ipChatGuiIdMap.containsKey(ip)) {
                ZionMessengerGUI.ipChatGuiIdMap.put(ip, new ArrayList<String>());
            }
            ZionMessengerGUI.ipChatGuiIdMap.get(ip).add(chatId);
            User chatUser = ZionMessenger.userMap.get(ip);
            chat.setTitle((chatUser != null ? chatUser.getNickName() : ip) + "(" + ip + ")");
            chat.setVisible(true);

            Document doc = chat.getMa().getDocument();
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold(bold, true);
            ByteArrayOutputStream userName = new ByteArrayOutputStream();
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            boolean userNameValue = true;
            Thread blinkThread = null;
            int value;
            // The peer's name comes first, then its messages; 0xFE ends each, 0xFF says closed.
            while ((value = in.read()) != -1) {
                // Casting to byte maps the read value 255 (0xFF) to -1 and 254 (0xFE) to -2; the
                // int itself is -1 only at end of stream, which the loop condition has already
                // handled.
                if ((byte) value == -1) {
                    // The close marker goes into neither buffer, and reading continues until the
                    // stream ends.
                    chat.setRemoteUserClosed(true);
                } else if ((byte) value != -2) {
                    (userNameValue ? userName : msg).write(value);
                } else if (userNameValue) {
                    // The first 0xFE completes the name; from here on, bytes go to msg and
                    // userName is not written again.
                    chat.setRemoteUserName(userName.toString());
                    userNameValue = false;
                } else {
                    String name = chatUser != null ? chatUser.getNickName() : userName.toString();
                    if (Constants.IS_AUTO_SAVE_CHAT) {
                        String strDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss").format(new Date());
                        Util.saveChat("From:" + name + "[" + ip + "] at " + strDate, msg.toString());
                    }
                    try {
                        doc.insertString(doc.getLength(), name + " : ", bold);
                        doc.insertString(doc.getLength(), msg + "\n", null);
                        chat.getMa().setCaretPosition(doc.getLength());
                    } catch (BadLocationException ble) {
                        Constants.log.error(ble.getMessage(), ble);
                    }
                    // A new blinker starts only when the window is unfocused and no earlier blink
                    // thread is still alive, so at most one runs at a time.
                    if (!chat.isFocused() && (blinkThread == null || !blinkThread.isAlive())) {
                        Runnable blink = new GuiIconBlink(chat, ZionMessengerGUI.blinkImages,
                                new ImageIcon(ZionMessengerGUI.iconUrl).getImage());
                        blinkThread = new Thread(blink);
                        blinkThread.start();
                    }
                    msg = new ByteArrayOutputStream();
                }
            }
            // Reached only at end of stream; after an IOException only the finally cleanup runs.
            chat.dispose();
        } catch (IOException ioe) {
            Constants.log.error("Error in Chat Client : ", ioe);
        } finally {
            List<String> chatIds = ZionMessengerGUI.ipChatGuiIdMap.get(ip);
            if (chatIds != null) {
                chatIds.remove(chatId);
            }
            ZionMessengerGUI.chatGuiMap.remove(chatId);
            try {
                if (chat != null) {
                    // Set before closing so a later windowClosing in ChatGui does not write 0xFF
                    // to this socket.
                    chat.setRemoteUserClosed(true);
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ioe) {
                Constants.log.error("Error in Chat Client : ", ioe);
            }
        }
    }
}
