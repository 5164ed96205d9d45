/*
 * Serves one incoming one-to-one chat connection on its own thread and shows its messages in a
 * ChatGui built around the same socket. The stream carries a chat id, then the sender's user name,
 * then messages, each ended by a -2 byte. Once the name is in, the window title is set and the
 * local OS user name is sent back with the same terminator. Each message may be saved, is
 * announced by popup or tray icon, is appended to the window and, when the window is unfocused,
 * starts an icon blink. On exit the chat id and window leave the shared maps and the socket is
 * closed.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.gui.util.GuiIconBlink;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class CSSocketHandler implements Runnable {
    /**
     * Connection to one remote user; it is also handed to the ChatGui, and this handler closes it
     * when reading ends.
     */
    private Socket socket;

    public CSSocketHandler(Socket socket) {
        this.socket = socket;
    }

    /**
     * Reads one byte per iteration; the three flags are mutually exclusive and advance from id to
     * user name to messages, each -2 byte moving on.
     */
    @Override
    public void run() {
        InputStream is = null;
        OutputStream out = null;
        ChatGui chat = null;
        String chatId = null;
        String ip = null;
        try {
            is = socket.getInputStream();
            out = socket.getOutputStream();
            chat = new ChatGui(socket);
            chat.setIsNewMessageShown(false);
            InetAddress remoteUserAdd = socket.getInetAddress();
            ip = remoteUserAdd.getHostAddress();

            JTextPane mainArea = chat.getMa();
            Document doc = mainArea.getDocument();
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold(bold, true);

            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            StringBuffer id = new StringBuffer();
            ByteArrayOutputStream userName = new ByteArrayOutputStream();
            boolean idValue = true;
            boolean msgValue = false;
            boolean userNameValue = false;
            int value;
            Thread blinkThread = null;
            // Iterate for every byte until the end.
            while (true) {
                value = is.read();
                // End of stream disposes the window in every case, whether the peer or this side
                // closed the socket.
                if (value == -1) {
                    chat.dispose();
                    break;
                }
                // close from client
                if (((byte) value) == -1) {
                    // A 255 byte only flags the remote side as closed; reading continues.
                    chat.setRemoteUserClosed(true);
                }
                // Checked before the user name block so the -2 ending the name is not also read as
                // an empty message in the same iteration.
                if (msgValue) {
                    if ((((byte) value) == -2) || ((byte) value) == -1) {
                        if (((byte) value) == -1) {
                            continue;
                        }
                        User chatUser = ZionMessenger.userMap.get(ip);
                        // Nickname from userMap when the sender's IP is known, else the name
                        // received in the handshake.
                        String name = chatUser != null ? chatUser.getNickName() : userName.toString();
                        try {
                            // Saved with a header of sender name, IP and local time as day name,
                            // date and 24-hour time.
                            if (Constants.IS_AUTO_SAVE_CHAT) {
                                Date date = new Date();
                                DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
                                String strDate = df.format(date);
                                String messageDetails = "From:" +
                                        name + "[" + ip +
                                        "] at " + strDate;
                                Util.saveChat(messageDetails, msg.toString());
                            }
                            // Only a hidden window is popped up, or replaced by a tray notice,
                            // depending on IS_POPUP_RECEIVE; either way it is then sent behind
                            // other windows.
                            if (!chat.isVisible()) {
                                if (Constants.IS_POPUP_RECEIVE) {
                                    chat.setIsNewMessageShown(true);
                                    chat.setVisible(true);
                                } else {
                                    chat.setIsNewMessageShown(false);
                                    ZionMessenger.addTrayIcon(true,
                                            "New message from:" +
                                                    name);
                                }
                                chat.toBack();
                            }
                            doc.insertString(doc.getLength(), name + " : ", bold);
                            doc.insertString(doc.getLength(), msg.toString() + "\n", null);
                            mainArea.setCaretPosition(doc.getLength());
                            // At most one blink thread runs per handler: a new one starts only
                            // when the window lacks focus and no earlier one is alive.
                            if (!chat.isFocused()) {
                                if (blinkThread == null || !blinkThread.isAlive()) {
                                    ImageIcon icon = new ImageIcon(ZionMessengerGUI.iconUrl);
                                    blinkThread = new Thread(new GuiIconBlink(chat, ZionMessengerGUI.blinkImages, icon.getImage()));
                                    blinkThread.start();
                                }
                            }

                        } catch (BadLocationException ble) {
                        }
                        // Reset so the next message starts from an empty buffer.
                        msg = new ByteArrayOutputStream();
                    } else {
                        msg.write(value);
                    }
                }
                if (userNameValue) {
                    if (((byte) value) == -2) {
                        chat.setRemoteUserName(userName.toString());
                        User chatUser = ZionMessenger.userMap.get(ip);
                        // Title is the received name plus IP, e.g. "u1(ipA)", replaced by the
                        // stored nickname when that is non-blank.
                        String title = userName.toString() + "(" + ip + ")";
                        if (chatUser != null &&
                                chatUser.getNickName() != null && !chatUser.getNickName().trim().equals("")) {
                            title = chatUser.getNickName() + "(" + ip + ")";
                        }
                        chat.setTitle(title);
                        String user = System.getProperty("user.name");
                        // Handshake reply with the local OS user name, terminated by -2 like every
                        // field.
                        out.write(user.getBytes());
                        out.write(-2);
                        msgValue = true;
                        userNameValue = false;
                    } else {
                        userName.write(value);
                    }
                }
                if (idValue) {
                    if (((byte) value) == -2) {
                        chatId = id.toString();
                        chat.setId(chatId);
                        // Several chats from one IP accumulate in a list keyed by that IP; the
                        // finally block removes this chat's id again.
                        if (ZionMessengerGUI.ipChatGuiIdMap.containsKey(ip)) {
                            List<String> chatIdList =
                                    ZionMessengerGUI.ipChatGuiIdMap.get(ip);
                            chatIdList.add(chatId);
                        } else {
                            List<String> chatIdList = new ArrayList<String>();
                            chatIdList.add(chatId);
                            ZionMessengerGUI.ipChatGuiIdMap.put(ip,
                                    chatIdList);
                        }
                        idValue = false;
                        userNameValue = true;
                        continue;
                    }
                    // Each id byte is cast directly to a char, so one byte becomes one character.
                    char chr = (char) value;
                    id.append(chr);
                }
            }
        } catch (IOException ioe) {
            Constants.log.error("Error in CSSocket Handler : ", ioe);
        } finally {
            // Runs on every exit path, undoing the map entries made during the handshake before
            // closing the streams and socket.
            try {
                List<String> chatIds = ZionMessengerGUI.ipChatGuiIdMap.get(ip);
                if (chatIds != null)
                    chatIds.remove(chatId);
                ZionMessengerGUI.chatGuiMap.remove(chat.getId());
                chat.setRemoteUserClosed(true);
                is.close();
                out.close();
                socket.close();
            } catch (IOException ioe) {
                Constants.log.error("Error in CSSocket Handler : ", ioe);
            }

        }
    }
}
