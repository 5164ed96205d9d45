/*
 * Connects over TLS to one peer of a conference chat and relays that peer's messages into the
 * conference window until the connection ends. Under a lock on the shared `confSockets` map, the
 * new socket is added to the chat's socket list. The chat id is sent with the other members'
 * addresses and the local address, then the local user name, each followed by byte 0xfe. Incoming
 * bytes are then parsed: first the sender's name up to 0xfe, then messages each ended by 0xfe,
 * which are shown, optionally saved and signalled by a pop-up, tray icon or blinking. On exit the
 * chat id and window are removed from the shared maps and the streams and socket are closed.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.gui.util.GUIUtil;
import com.teldatix.zm.gui.util.GuiIconBlink;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ConferenceGUI;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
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

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * `run` blocks on reads until the stream ends, so each instance serves one peer address and one
 * chat id on its own thread.
 */
public class ChatConfClient implements Runnable{

	private String ip;
    /**
     * Sockets come from the JVM's default SSL factory; only the cipher suites are narrowed after
     * creation.
     */
    private SSLSocketFactory sslsf =
                 (SSLSocketFactory)SSLSocketFactory.getDefault();
    ConferenceGUI conferenceGui = null;
    String chatId = null;

         public ChatConfClient(String ip,ConferenceGUI conferenceGui,String chatId)
         {
             this.ip=ip;
             this.conferenceGui = conferenceGui;
             this.chatId = chatId;
         }

             public void run() {

                     SSLSocket socket=null;
                     InputStream in=null;
                     OutputStream out=null;

                     JDialog statusFrame = null;

                     try {

                             // The wait dialog is closed after the handshake frames are sent, or
                             // in `finally` if connecting fails first.
                             statusFrame = GUIUtil.displayMessage(conferenceGui.getX(), conferenceGui.getY(), ZionMessengerGUI.resources.getString("establishingConnWait"));

                             socket=(SSLSocket)sslsf.createSocket(ip, Constants.CHAT_CONF_CLIENT_PORT);

                             // If the peer supports none of these suites the handshake fails with
                             // an `IOException`, which is logged below and still runs the cleanup.
                             socket.setEnabledCipherSuites(NetUtil.CHAT_CIPHER_SUITES);

                             in = socket.getInputStream();
                             out = socket.getOutputStream();
                             
							 // The per-chat list in `confSockets` is shared with other threads, so
							 // it is read, changed and stored back under one lock; the `put` is
							 // needed when a new list was created.
							 List<Socket> sockets;
							 synchronized (ZionMessengerGUI.confSockets) {
							 if (ZionMessengerGUI.confSockets.get(chatId) != null) {
								 sockets = ZionMessengerGUI.confSockets.get(chatId);
							 } else {
								 sockets = new ArrayList<Socket>();
							 }
							 if (!sockets.contains(socket)) {
								 boolean check = true;
								 for (Socket socketTmp: sockets) {
									 if (socketTmp.getInetAddress().getHostAddress().equals(ip)) {
										 check = false;
									 }
								 }
					    	 if (check) {
								 sockets.add(socket);
					    	 }
							 }
							 ZionMessengerGUI.confSockets.put(chatId, sockets);
							 }
			    		
			    		String usersInConf = "";
			    		for (Socket socketTmp : ZionMessengerGUI.confSockets.get(chatId)) {
			    			String ipTmp = socketTmp.getInetAddress().getHostAddress();
			    			if (!ipTmp.equals(ip)) {
			    				usersInConf = usersInConf.concat(ipTmp).concat(":");
			    			}
			    		}
			    		InetAddress lhost = InetAddress.getLocalHost();
			    		String lhostName = lhost.getHostName();            
			    		InetAddress[] lhostIpArr = InetAddress.getAllByName(lhostName);	
			    		// The local address is the last one the local host name resolves to,
			    		// appended so the peer sees every member but itself.
			    		usersInConf = usersInConf.concat(lhostIpArr[lhostIpArr.length-1].getHostAddress()).concat(":");
			    		out.write((chatId+"#"+usersInConf).getBytes());
			    		out.write((byte)0xfe);       	
                             
                         // The second frame is the local login name from the `user.name` property,
                         // also ended by 0xfe.
                         String user = System.getProperty("user.name");
                         out.write(user.getBytes());
                         out.write((byte)0xfe);
                         
                         statusFrame.dispose();
                         
                         conferenceGui.setId(chatId);
                         conferenceGui.setChatId(chatId);
   
                         
						 // Add the chat id to ipChatGuiIdMap
						if (ZionMessengerGUI.ipChatGuiIdMap.containsKey(ip)) {
							// The same chat id can be added twice for one address; the cleanup's
							// `remove` takes out only the first occurrence.
							List<String> chatIdList = ZionMessengerGUI.ipChatGuiIdMap.get(ip);
							chatIdList.add(chatId);
						} else {
							List<String> chatIdList = new ArrayList<String>();
							chatIdList.add(chatId);
							
							ZionMessengerGUI.ipChatGuiIdMap.put(ip, chatIdList);
						}
                         
            			JTextPane mainArea = conferenceGui.getJTextPane_ma();
            			StyledDocument doc = mainArea.getStyledDocument();
            			SimpleAttributeSet bold = new SimpleAttributeSet();
            			StyleConstants.setBold(bold, true);

                       // Parsing is a two-state machine: `userNameValue` is true while the
                       // sender's name is being read, and `msgValue` is true afterwards while
                       // messages are read.
                       int value;

                       ByteArrayOutputStream msg     = new ByteArrayOutputStream();
                       ByteArrayOutputStream userName = new ByteArrayOutputStream();
                       boolean userNameValue = true;
                       boolean msgValue = false;

                       Thread blinkThread = null;
            			
                       while (true) {

                               value = in.read();
                               // An `int` of -1 is end of stream; the byte checks below compare
                               // the signed byte, so -3 is 0xfd, -2 is 0xfe and -1 is a data byte
                               // 0xff.
                               if (value == -1) {
                               	// A socket closed here, by removing its user, ends only this reader.
                               	if (!socket.isClosed())
                               		conferenceGui.dispose();
                               	break;
                               }

                               // Byte 0xfd closes the conference window and stops reading.
                               if((byte)value == -3) {
                                   	conferenceGui.dispose();
                                   	break;
                               }
                               
                               
                               // Byte 0xff marks the remote user as gone but does not stop the
                               // loop.
                               if((byte)value == -1)
                               {
                            	   conferenceGui.setRemoteUserClosed(true);
                               }

                               
                               //Reading the message.
                               if(msgValue)
                               {
                                   // Both 0xfe and 0xff end the byte collection, but only 0xfe
                                   // displays the buffered message and clears it; after 0xff the
                                   // buffer keeps its bytes for the next message.
                                   if((byte)value ==-2 || (byte)value ==-1)
                                   {
                                       if((byte)value !=-1)
                                       {


                                              // A known user's nickname takes precedence over the
                                              // name the peer sent.
                                              User chatUser = ZionMessenger.userMap.get(ip);
                                              String name = chatUser != null ? chatUser.getNickName() : userName.toString();

                                       try {
                                       	
                                       		
                                       	  // With auto-save on, each message is saved with the
                                       	  // sender, address and local time in a form like "Mon, 01
                                       	  // Jan 2024 09:30:00".
                                       	  if(Constants.IS_AUTO_SAVE_CHAT)
                                       	  {

                                       		Date date = new Date();
                                       		DateFormat df = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss");
                                       		String strDate = df.format(date);
                                       		
                                       		String messageDetails = "From:"+name+"["+ip+"] at "+strDate;
                                       		Util.saveChat(messageDetails,msg.toString());
                                       		
                                       	  }                                       		
                                       	
                                           // A hidden window is either shown or replaced by a tray
                                           // notice, depending on the pop-up setting, and then
                                           // sent behind other windows.
                                           if(!conferenceGui.isVisible())
                                           {
                                           	
                                           	if(Constants.IS_POPUP_RECEIVE)
                                           	{
                                           		conferenceGui.setIsNewMessageShown(true);
                                           		conferenceGui.setVisible(true);
                                           	}
                                           	else
                                           	{
                                           		conferenceGui.setIsNewMessageShown(false);
                                           		ZionMessenger.addTrayIcon(true, "New message from:" + name);
                                           		                                           		
                                           	}
                                           	
                                           	conferenceGui.toBack();
                                           }

                                           // The sender's name is inserted in bold and the message
                                           // text unstyled, both appended at the document's end.
                                           doc.insertString(doc.getLength(), name + " : ", bold);
                                           doc.insertString(doc.getLength(), msg.toString() + "\n", null);
            			       			    //to scroll down the text in the editor.
                                           mainArea.setCaretPosition(doc.getLength());

                                           // A blink thread is started only while the window lacks
                                           // focus and no earlier blink thread is alive, so a
                                           // burst of messages starts at most one.
                                           if((!conferenceGui.isFocused()   )&& (blinkThread  == null || !blinkThread.isAlive()) )
                                              {
                                              ImageIcon icon = new ImageIcon(ZionMessengerGUI.conferenceUrl);
                                              blinkThread = new Thread(new GuiIconBlink(conferenceGui,ZionMessengerGUI.blinkImages, icon.getImage()));
                                              blinkThread.start();
                                              }
                                       }
                                       catch(BadLocationException ble) {
                                       	//ignore
                                       }

                                               // A fresh buffer is used so the next message does
                                               // not start with this one's bytes.
                                               msg = new ByteArrayOutputStream();
                                       }
                                   }
                                   else
                                   {
                                       msg.write(value);
                                   }
                               }

                               //Reading the user name.
                               if(userNameValue)
                               {
                                   // The 0xfe ending the name switches to message mode only after
                                   // the message branch above has run, so it is not taken as the
                                   // end of an empty message.
                                   if((byte)value ==-2)
                                   {
                                	  conferenceGui.setRemoteUserName(userName.toString());

                                              User chatUser = ZionMessenger.userMap.get(ip);
                                              String title = userName.toString()+"("+ip+")";
                                              if(chatUser != null)
                                              {
                                              	if(chatUser.getNickName() != null && !chatUser.getNickName().trim().equals(""))
                                              		title = chatUser.getNickName()+"("+ip+")";
                                              }

                                       userNameValue = false;
                                       msgValue = true;
                                   }
                                   else
                                   {
                                       userName.write(value);
                                   }
                               }
                       }
             }catch(IOException ioe)
             {
            	 // Read and connect failures end the session here; cleanup still runs in
            	 // `finally`.
            	 Constants.log.error("Error in Chat Client : ",ioe);
             }
             finally {
             	try
             	{
             		// Closes the wait dialog when the failure came before it was disposed.
             		if(statusFrame != null)
             			statusFrame.dispose();

                         // Removes this chat id from the peer's list so that address no longer
                         // maps to this window.
                         List<String> chatIds = ZionMessengerGUI.ipChatGuiIdMap.get(ip);
                         if(chatIds != null)
                         	chatIds.remove(chatId);
                         
             		// The window is marked as closed by the remote side and removed from
             		// `confGuiMap` by the id set at the start.
             		conferenceGui.setRemoteUserClosed(true);			
	        		ZionMessengerGUI.confGuiMap.remove(conferenceGui.getId());
             		// Streams are closed before the socket; an `IOException` here skips the
             		// remaining closes and is logged.
             		if(in != null)
             			in.close();
             		if(out != null)
             			out.close();
             		if(socket != null)
             			socket.close();
             	}
             	catch(IOException ioe)
             	{
             		Constants.log.error("Error in Chat Client : ",ioe);
             	}
             }
	}

}
