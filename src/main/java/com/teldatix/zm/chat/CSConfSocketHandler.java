/*
 * Serves one incoming conference connection on its own thread and feeds its messages into a
 * conference window that starts hidden. The stream carries a chat id, then the sender's user name,
 * then any number of messages, each field ended by a -2 byte. Once the name arrives, the local OS
 * user name is sent back the same way. The chat id may also carry member IPs, which are added to
 * the window, and the socket is registered under the chat id in the shared socket map while
 * holding that map's lock. When reading stops, the chat id and window leave the shared maps and
 * the socket is closed.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.gui.util.GuiIconBlink;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ConferenceGUI;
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

public class CSConfSocketHandler implements Runnable {
	/**
	 * Connection to one conference peer; it is read until end of stream or a -3 byte, and closed
	 * in the finally block.
	 */
	private Socket socket;

	public CSConfSocketHandler(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Runs a byte-at-a-time state machine: idValue, userNameValue and msgValue pick which field
	 * the current byte belongs to, and each -2 byte moves on to the next state.
	 */
	@Override
	public void run() {
		InputStream is = null;
		OutputStream out = null;
		ConferenceGUI chat = null;
		String chatId = null;
		String ip = null;
		try {
			is = socket.getInputStream();
			out = socket.getOutputStream();
			// The window starts hidden and is shown, or announced in the tray, only when the first
			// message arrives.
			chat = new ConferenceGUI();
			chat.setVisible(false);
			chat.setIsNewMessageShown(false);
			InetAddress remoteUserAdd = socket.getInetAddress();
			ip = remoteUserAdd.getHostAddress();

			JTextPane mainArea = chat.getJTextPane_ma();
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
				if (value == -1) {
					// A socket closed here, by removing its user, ends only this reader.
					if (!socket.isClosed()) {
						chat.dispose();
					}
					break;
				}
				// close from client
				if (((byte) value) == -3) {
					chat.dispose();
					break;
				}
				// A byte read as 255 marks the remote user closed without ending the loop; in
				// message mode it is then dropped.
				if (((byte) value) == -1) {
					chat.setRemoteUserClosed(true);
				}

				// The message check comes before the user name check, so the -2 that ends the name
				// turns msgValue on only after this block has run and is not taken as an empty
				// message.
				if (msgValue) {
					if ((((byte) value) == -2) || ((byte) value) == -1) {
						if (((byte) value) == -1) {
							continue;
						}
						// Known users are shown by their stored nickname; otherwise the name sent
						// in the handshake is used.
						User chatUser = ZionMessenger.userMap.get(ip);
						String name = chatUser != null ? chatUser.getNickName() : userName.toString();
						try {
							if (Constants.IS_AUTO_SAVE_CHAT) {
								Date date = new Date();
								DateFormat df = new SimpleDateFormat(
										"EEE, dd MMM yyyy HH:mm:ss");
								String strDate = df.format(date);
								String messageDetails = "From:"
										+ name + "[" + ip
										+ "] at " + strDate;
								Util.saveChat(messageDetails, msg.toString());
							}
							if (!chat.isVisible()) {
								if (Constants.IS_POPUP_RECEIVE) {
									chat.setIsNewMessageShown(true);
									chat.setVisible(true);
								} else {
									chat.setIsNewMessageShown(false);
									ZionMessenger.addTrayIcon(true,
											"New message from:"
													+ name);
								}
								chat.toBack();
							}
							doc.insertString(doc.getLength(),
									name + " : ", bold);
							doc.insertString(doc.getLength(), msg.toString()
									+ "\n", null);
							mainArea.setCaretPosition(doc.getLength());
							if (!chat.isFocused()) {
								if (blinkThread == null
										|| !blinkThread.isAlive()) {
									ImageIcon icon = new ImageIcon(
											ZionMessengerGUI.conferenceUrl);
									blinkThread = new Thread(
											new GuiIconBlink(
													chat,
													ZionMessengerGUI.blinkImages,
													icon.getImage()));
									blinkThread.start();
								}
							}

						} catch (BadLocationException ble) {
						}
						// A new buffer per message so the next one starts empty.
						msg = new ByteArrayOutputStream();
					} else {
						msg.write(value);
					}
				}
				if (userNameValue) {
					if (((byte) value) == -2) {
						chat.setRemoteUserName(userName.toString());
						User chatUser = ZionMessenger.userMap.get(ip);
						String title = userName.toString() + "(" + ip + ")";
						if (chatUser != null 
								&& chatUser.getNickName() != null
								&& !chatUser.getNickName().trim().equals("")) {
							title = chatUser.getNickName() + "(" + ip + ")";
						}

						// Handshake reply: the local OS user name followed by the same -2
						// terminator.
						String user = System.getProperty("user.name");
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
						// '#' separates the chat id from the conference users
						if (chatId.indexOf("#") > 0) {
							String[] parts = chatId.split("#");
							chatId = parts[0].trim();
							// have users for conference call
							if (parts.length >= 2) {

								// Get local ip
								InetAddress localHost = InetAddress
										.getLocalHost();
								String localHostName = localHost.getHostName();
								InetAddress[] localAddresses = InetAddress
										.getAllByName(localHostName);
								// The last address resolved for the local host name is taken as
								// this machine's IP.
								String localIP = localAddresses[localAddresses.length - 1]
										.getHostAddress();

								String[] chatUsers = parts[1].split(":");
								List<User> users = new ArrayList<User>();
								for (String userIp : chatUsers) {
									if (!userIp.trim().equals("")) {
										User user = ZionMessenger.userMap
												.get(userIp.trim());
										if (user != null) {
											users.add(user);
										}
									}
								}
								chat.setId(chatId);
								chat.setChatId(chatId);
								chat.addUsersToChat(users, localIP);
							}
						}

						chat.setId(chatId);
						if (ZionMessengerGUI.ipChatGuiIdMap.containsKey(ip)) {
							List<String> chatIdList = ZionMessengerGUI.ipChatGuiIdMap
									.get(ip);
							chatIdList.add(chatId);
						} else {
							List<String> chatIdList = new ArrayList<String>();
							chatIdList.add(chatId);
							ZionMessengerGUI.ipChatGuiIdMap.put(ip, chatIdList);
						}
						List<Socket> sockets;
						// Locked so concurrent handlers for the same chat id share one list; the
						// socket is added only if no socket from the same host address is already
						// in it, which keeps one per remote IP.
						synchronized (ZionMessengerGUI.confSockets) {
						if (ZionMessengerGUI.confSockets.get(chatId) != null) {
							sockets = ZionMessengerGUI.confSockets.get(chatId);
						} else {
							sockets = new ArrayList<Socket>();
						}
						boolean status = true;
						for (Socket socketTmp : sockets) {
							if (socketTmp.getInetAddress().getHostAddress()
									.trim()
									.equals(socket.getInetAddress()
											.getHostAddress())) {
								status = false;
							}
						}
						if (status) {
							sockets.add(socket);
						}
						ZionMessengerGUI.confSockets.put(chatId, sockets);
						}
						idValue = false;
						userNameValue = true;
						continue;
					}
					char chr = (char) value;
					id.append(chr);
				}
			}
		} catch (IOException ioe) {
			Constants.log.error("Error in CSSocket Handler : ", ioe);
		} finally {
			// Cleanup runs on every exit: the chat id is dropped from this IP's list, the window
			// is removed from confGuiMap, and the streams and socket are closed.
			try {
				List<String> chatIds = ZionMessengerGUI.ipChatGuiIdMap.get(ip);
				if (chatIds != null)
					chatIds.remove(chatId);
				ZionMessengerGUI.confGuiMap.remove(chat.getId());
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
