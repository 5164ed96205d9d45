/*
 * Keeps the online user map in step with multicast presence packets. After joining the group and
 * sending a hello, it loops reading fixed-size datagrams whose '&'-separated first field picks the
 * action. "hello" is answered with a handshake. "hands" adds an unknown sender with its host name
 * and unpadded user name, and "goodb" removes a non-local sender; both then reload the user list.
 * Failures to join or say hello are logged and the loop still runs, but any exception inside the
 * loop ends it.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.net.Packets;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;
import com.teldatix.zm.util.Util;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSocketHandler implements Runnable {

	private MulticastSocket multicastSoc;
	private InetAddress group;
	private ZionMessengerGUI zionMessenger;
	
	public MulticastSocketHandler(MulticastSocket multicastSoc, InetAddress group, ZionMessengerGUI zionMessenger) {
		this.multicastSoc = multicastSoc;
		this.group = group;
		this.zionMessenger = zionMessenger;
	}
	
	public void run() {
		String ip;
		String name;
		String user;
		try {
		try {
			multicastSoc.joinGroup(group);
		} catch (Exception e) {
			Constants.log.error(e.getMessage(), e);
		}
		try {
			Packets.fireHelloPacket(multicastSoc, group);
		} catch (Exception e) {
			Constants.log.error(e.getMessage(), e);
		}
		
		while (true) 
                    
			{
				// A new zeroed 26-byte buffer per packet keeps the previous packet's bytes out;
				// longer datagrams are cut to 26 bytes, and unused bytes become '\0' characters.
				byte buf[] = new byte[26];
				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				multicastSoc.receive(recv);
				User userNode;
				StringBuilder temp = new StringBuilder();

				for (int i = 0; i < buf.length; i++) {
					// Each byte becomes one char directly, with no charset decoding.
					char chr = (char) buf[i];
					temp.append(chr);
				}
				String pack = temp.toString();
				String[] tok = pack.split("&");

				InetAddress pacSenderAddr = recv.getAddress();

				// The first field must match the whole keyword, ignoring case, for the packet to
				// be recognised.
				if (tok[0].equalsIgnoreCase("hello")) {
					Packets.fireHandShakePacket(multicastSoc, group);
				}
				if (tok[0].equalsIgnoreCase("hands") && tok.length > 1) {
					ip = pacSenderAddr.getHostAddress();
					// Existing entries are not overwritten, but the user list is reloaded for
					// every handshake.
					if (!ZionMessenger.userMap.containsKey(ip)) {
						name = pacSenderAddr.getHostName();
											
						user = Util.removePadding(tok[1]);
			
						userNode = new User();
						userNode.setHostName(name);
						userNode.setUserName(user);
						userNode.setIp(ip);
						ZionMessenger.userMap.put(ip, userNode);
					}
					zionMessenger.loadUsers();
				}
				if (tok[0].equalsIgnoreCase("goodb")) {
					ip = pacSenderAddr.getHostAddress();
					// The host's own goodbye is ignored so it never removes itself from the map.
					if (!NetUtil.localHost(ip))
						if (ZionMessenger.userMap.containsKey(ip)) {
							ZionMessenger.userMap.remove(ip);
						}
					zionMessenger.loadUsers();

				}
			}
		}
		catch (Exception ex) {
			Constants.log.error(ex.getMessage(), ex);
		}
	}
}
