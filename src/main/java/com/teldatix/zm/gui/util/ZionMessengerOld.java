/*
 * Starts a LAN messenger. It reads ports and a default address from a properties file, then checks
 * that the ports are free while a logo frame shows progress. It then starts the chat and file
 * server threads and builds the main window and tray icon. Last, it opens a broadcast-enabled
 * multicast socket and resolves each saved address into the shared groups map. The static socket
 * and groups map are shared by refreshList, logOffUser and addNewBroadCastAddresses, so main must
 * create them before any of these sends packets.
 */
package com.teldatix.zm.gui.util;

import com.teldatix.zm.chat.ChatServer;
import com.teldatix.zm.chat.MulticastSocketHandler;
import com.teldatix.zm.ft.FileServer;
import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.JLogoFrame;
import com.teldatix.zm.main.gui.PreferencesGUI;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.net.Packets;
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
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class ZionMessengerOld{

	/**
	 * Public and shared; getUsers reads it, and it is keyed by a string per user.
	 */
	public static HashMap<String, User> userMap = new HashMap<String, User>();
	private static ZionMessengerGUI zionMessenger;
	private static MulticastSocket multicastSoc;
	/**
	 * Keyed by the address text, so one address maps to one resolved group however often it is
	 * added.
	 */
	public static Map<String, InetAddress> groups = new HashMap<String, InetAddress>();
	private static List<BroadCastAddress>  broadCastAddresses;
	private static JLogoFrame logoFrame;
	private static JProgressBar progress ;
	/**
	 * Four steps: three port checks in initialCheck and one final step in main; for example, two
	 * saved addresses give a maximum of 6.
	 */
	private static int maxCount=4;
	private static TrayIcon trayIcon;
    private static SystemTray tray;
		
		
	   /**
	    * Builds a new list on each call, so changes to the list do not touch userMap, though the
	    * User objects are shared; order follows HashMap iteration and is unspecified.
	    */
	   public static List<User> getUsers(){
		   
		   List<User> users = new ArrayList<User>();
		   for (Map.Entry<String, User> entry : userMap.entrySet()) {
			   User user = entry.getValue();
			   users.add(user);
			}
		   return users;
	   }
	  
	   /**
	    * Sends one hello packet per group; a failure for one group is logged and the loop goes on.
	    * With no groups nothing is sent. Called before main opens the socket, it passes a null
	    * socket.
	    */
	   public static void refreshList(){
		   
		   for (Map.Entry<String, InetAddress> entry : groups.entrySet()){
				  
				   try { 
					   
					    Packets.fireHelloPacket(multicastSoc, entry.getValue());
					    
				    }catch(Exception e) { Constants.log.error(e.getMessage(),e); } 
	        } 
	   }
	   
	   /**
	    * Mirrors refreshList with goodbye packets, sent over the same shared socket to every
	    * group.
	    */
	   public static void logOffUser(){
		   
		   for (Map.Entry<String, InetAddress> entry : groups.entrySet()){
			  
			   try { 
				   
				    Packets.fireGoodbyePacket(multicastSoc, entry.getValue());
				    
			   }catch(Exception e) { Constants.log.error(e.getMessage(),e); } 
	       } 
	   }
	  	
	/**
	 * Any exception escaping the steps below is logged, and main then returns without showing the
	 * main window.
	 */
	public static void main(String[] args) {
		
		
		try { 
			
			// reading the properties to get preset values
			Properties properties = new Properties();
			InputStreamReader in  =null;
			// A missing file or key makes parseInt throw; the error is logged and the constants
			// not yet assigned keep their earlier values. The assignments run in order, so a bad
			// chatPort leaves broadcastPort already set.
			try { 
				
				in = new InputStreamReader( new FileInputStream("ZionMessengerConfig.properties"),"UTF-8");
				properties.load(in);
				Constants.MAIN_BROADCASTING_PORT   = Integer.parseInt(properties.getProperty("broadcastPort"));
				Constants.CHAT_CLIENT_PORT = Integer.parseInt(properties.getProperty("chatPort"));
				Constants.CHAT_SERVER_PORT = Integer.parseInt(properties.getProperty("chatPort"));
				Constants.FILE_CLIENT_PORT = Integer.parseInt(properties.getProperty("filePort"));
				Constants.FILE_SERVER_PORT = Integer.parseInt(properties.getProperty("filePort"));
				Constants.BROADCASTING_IP = properties.getProperty("defBroadCastIP");
			}catch(Exception ex) { Constants.log.error(ex.getMessage(),ex); }finally { 
				
				// Closed in finally so the reader is released even when loading or parsing fails.
				try { if( null!=in ) in.close(); }catch(Exception ex) { Constants.log.error(ex.getMessage(),ex); }
			}
			
			
			// The system look and feel applies to the logo frame built in initialCheck. The main
			// GUI gets its own look and feel later, so this order matters.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			BroadCastAddressProcess broadCastAddressProcess = new BroadCastAddressProcess();
			broadCastAddresses  =   broadCastAddressProcess.deserializeBroadCastAddresses();
			// The progress maximum is four fixed steps plus one per saved address. It must be
			// raised before initialCheck, which copies maxCount into the progress bar.
			maxCount+=broadCastAddresses.size();
			// May end the process through System.exit if a port is taken, so nothing after it runs
			// in that case.
			initialCheck();
			PreferencesProcess preferencesProcess = new PreferencesProcess();
			Preferences preferences =  preferencesProcess.deserializeSettings(); 
			
			// Without saved preferences the folder values stay as they are.
			if(preferences!=null){  
				 
				Util.updateFolderValues(preferences);
				
			}
			
			 
			// Management of Chat Server
			Thread chatServer = new Thread( new ChatServer());
			// Both server threads start before the main window exists.
			chatServer.start();
							
			// Management of File Server
			Thread fileServer = new Thread(new FileServer());
			fileServer.start();
			
			
			
				// Setting the look and feel of main GUI
				UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
				zionMessenger = new ZionMessengerGUI();	
				zionMessenger.loadUsers();
			
				// Still icon and no balloon message.
				addTrayIcon(false,null);
				
				// adding the default/manual broadcast address from the properties
				if(Constants.BROADCASTING_IP!=null && !Constants.BROADCASTING_IP.trim().equals("")){
					
					broadCastAddresses.add(new BroadCastAddress(Constants.BROADCASTING_IP));
					maxCount++;
				}
				
				
				Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
				// May be null, in which case the socket keeps the system's default interface.
				NetworkInterface networkInterface = getNetworkInterface(Collections.list(nets));
				
			      
			       		         
					multicastSoc = new MulticastSocket(Constants.MAIN_BROADCASTING_PORT);
					// Broadcast is switched on only when the socket reports it off.
					if(!multicastSoc.getBroadcast()){
						multicastSoc.setBroadcast(true);
						Constants.log.info("BroadCast not enabled.");
					}else Constants.log.info("BroadCast is enabled");
					
				try {	
							
							// A failure here is only logged; startup goes on with the default
							// interface.
							if(networkInterface != null){
								multicastSoc.setNetworkInterface(networkInterface);
							}
				  }catch (Exception e) {  Constants.log.error(e.getMessage(),e); }
				  
					InetAddress group; 
					
					for(BroadCastAddress address : broadCastAddresses) {
						
						try {
						group = InetAddress.getByName(address.getAddress());
						// Groups are keyed by the address text, so duplicate entries collapse to
						// one. An unresolvable address is logged and skipped.
						groups.put(address.getAddress(),group);
						}catch(UnknownHostException e) { Constants.log.error(e.getMessage(),e); }
					}
				   // Marks the final fixed step just before the logo frame closes.
				   progress.setValue(4);
				    		
				    logoFrame.dispose();    
					zionMessenger.setVisible(true);
					BroadCastHandler broadCastHandler = new BroadCastHandler( zionMessenger);
					broadCastHandler.entry();
					// Announces this host once to every group resolved above.
					refreshList();
			    
		}catch (Exception ex) { Constants.log.error(ex.getMessage(), ex); }	
		
	}   // main
	
	
	/**
	 * Skips addresses already in groups, including repeats within the same list, since the first
	 * copy is stored before the next is checked. Each new address is resolved, stored, and given
	 * its own MulticastSocketHandler thread on the shared socket. An address that fails is logged
	 * and the loop goes on. refreshList then says hello to all groups, old ones included.
	 */
	public static void addNewBroadCastAddresses(List<BroadCastAddress> broadCastAddresses){
		
		    for(BroadCastAddress  broadCastAddress : broadCastAddresses){
			if(!groups.containsKey(broadCastAddress.getAddress())){
				try{
					InetAddress group =InetAddress.getByName(broadCastAddress.getAddress());
					groups.put(broadCastAddress.getAddress(),group);
					
					Thread multiCastSocketHandler = new Thread(new MulticastSocketHandler(multicastSoc,group,zionMessenger));
				    multiCastSocketHandler.start();  
				
				}catch(Exception e) { Constants.log.error(e.getMessage(),e); }		
			}
		} 
		  
		  refreshList();
	}
	
	
	
	// shows the logo frame and exits if the required ports are not free
	private static void initialCheck(){
		
		// Built first so its progress bar can be sized from maxCount.
		URL url =  Resource.class.getResource("logo.png");
		logoFrame =new JLogoFrame(url);		
		logoFrame.setAlwaysOnTop(true);
		boolean mainPort,chatPort,filePort;
		progress = logoFrame.getProgressBar();
		progress.setMaximum(maxCount);
		
		mainPort = NetUtil.isPortAvailable(Constants.MAIN_BROADCASTING_PORT);
		progress.setValue(1);
		chatPort = NetUtil.isPortAvailable(Constants.CHAT_CLIENT_PORT);
		progress.setValue(2);
		
		filePort=NetUtil.isPortAvailable(Constants.FILE_CLIENT_PORT);
		progress.setValue(3);
		
		// If any one port is taken, the bar is filled, an error dialog stays up for ten seconds,
		// and the process exits with status 0.
		if(!mainPort || !chatPort || !filePort) {
			
			progress.setValue(maxCount);
			logoFrame.dispose();
			JDialog errorFrame = GUIUtil.displayMessage(0, 0, "Zion IP Messenger Error Message : Required Ports On The System Are Not Free. Exiting Application.");
			Dimension dim = errorFrame.getSize();
			// The dialog is created at 0,0 and then moved to the screen centre using its own size.
			GUIUtil.CompCenterCords cords = GUIUtil.getCompCenterCords(dim.width, dim.height);
			errorFrame.setLocation(cords.getX(), cords.getY());

			try {
				Thread.sleep(10000);
			} catch (InterruptedException ie) {
				Constants.log.error(ie.getMessage(),ie);
			}
				errorFrame.dispose();
				System.exit(0);
		 }
	}
	
	/**
	 * Removes any earlier icon and builds a fresh one with a new menu on each call. The animated
	 * flag picks the image and is captured by the click listener. A non-null message shows an info
	 * balloon.
	 */
	public static void addTrayIcon(boolean animated, String message){
		
		 // trayIcon and tray are set together below, so tray is non-null whenever trayIcon is.
		 if(trayIcon!=null) tray.remove(trayIcon);
		 
		 if (SystemTray.isSupported()) {		
			 try{
                 tray = SystemTray.getSystemTray();
				 ImageIcon imageIcon; 
					
				 if(animated) imageIcon = new ImageIcon( Resource.class.getResource("tray_anim.gif"));
				 else imageIcon = new ImageIcon( Resource.class.getResource("tray.gif"));
						 
		    PopupMenu popup = new PopupMenu();
            MenuItem item;
            
            item = new MenuItem("Settings");
            popup.add(item);
            item.addActionListener(new ActionListener() {

            	public void actionPerformed(ActionEvent e) {
            		
            		new PreferencesGUI(null,true).setVisible(true);  
            	
            	}
    		});
            
            item = new MenuItem("View Log Directory");
            popup.add(item);
            item.addActionListener(new ActionListener() {

            	public void actionPerformed(ActionEvent e) {
            		try{
            			// With no chat folder set, the empty path resolves to the working
            			// directory when turned into a URI.
            			String location  = "";
            			
            			if(Constants.CHAT_FILE_DIR!= null && !Constants.CHAT_FILE_DIR.equals("")){
            				location = Constants.CHAT_FILE_DIR;
            			}            			
            			if (Desktop.isDesktopSupported()) {
            			    try {
            			        File path = new File(location);
            			        Desktop.getDesktop().browse(path.toURI());
            			    } catch (Exception ex) {
            			    	Constants.log.error(ex.getMessage(),ex);
            			}
            			} else {
            			 // Shown when the Desktop API is unavailable, so the folder cannot be
            			 // opened.
            			 JOptionPane.showMessageDialog(null, "Not Supported", "Warning", JOptionPane.WARNING_MESSAGE);
            			}
            			
					} catch (Exception ex) {
						Constants.log.error(ex.getMessage(), ex);
					}
            	}
    		});
            
            
            item = new MenuItem("Open");
            popup.add(item);
            item.addActionListener(new ActionListener() {

            	public void actionPerformed(ActionEvent e) {
            			
            		// Reloads users each time the window is reopened from the menu.
            		zionMessenger.setVisible(true);
            		zionMessenger.loadUsers();
            	}
    		});
            
            item = new MenuItem("Exit");
            popup.add(item);
            item.addActionListener(new ActionListener() {

            	public void actionPerformed(ActionEvent e) {
            			
            		System.exit(0);
            	}
    		});
		
			trayIcon = new TrayIcon(imageIcon.getImage(), "Zion IP Messenger 1.0 Beta", popup);				
		        
			tray.add(trayIcon);
			
			if(message!=null) trayIcon.displayMessage("Zion IP Messenger", message, TrayIcon.MessageType.INFO);
			
			trayIcon.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent e) {
				
					// A double click opens the main window. A single click acts only on the
					// animated icon: it shows each hidden chat window whose new-message flag is
					// unset, sets that flag, and swaps in the still icon.
					if(e.getClickCount()==2){
						zionMessenger.setVisible(true);
						zionMessenger.loadUsers();
					}else{
					    if(animated){
                            Map<String, ChatGui> chatGuiMap = ZionMessengerGUI.chatGuiMap;
                            for (Map.Entry<String, ChatGui> entry : chatGuiMap.entrySet()) {
                                ChatGui chatGui = entry.getValue();
                                if(chatGui.isVisible()==false && chatGui.getIsNewMessageShown() == false){
                                    chatGui.setVisible(true);
                                    chatGui.setIsNewMessageShown(true);
                                }
                            }
                            tray.remove(trayIcon);
                            addTrayIcon(false,null);
                        }
					}
					
				}

				public void mousePressed(MouseEvent e) {
									
				}

				public void mouseReleased(MouseEvent e) {
				
				}

				public void mouseEntered(MouseEvent e) {
				
				}

				public void mouseExited(MouseEvent e) {
				
				}
			});
			
		 }catch (AWTException ex) { Constants.log.error("Error in  Adding Tray Icon ",ex); }	 
	  }
	}
	
	/* gets the network interface according to the ip address of host machine */
	static NetworkInterface getNetworkInterface(List<NetworkInterface> list) throws SocketException {
		
		try {	
			NetworkInterface networkInterface = null; 
			InetAddress localHost = InetAddress.getLocalHost();
			String localHostName = localHost.getHostName();
			
			InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
			String ip = localAddresses[localAddresses.length-1].getHostAddress();
			
			
			for (NetworkInterface networkInterfaceTmp : list) {
				
				Enumeration<InetAddress> inetAddresses = networkInterfaceTmp.getInetAddresses();
				
				for (InetAddress inetAddressTmp : Collections.list(inetAddresses)) {
					
					if (inetAddressTmp.getHostAddress().trim().equals(ip)) {
						networkInterface = networkInterfaceTmp;
						break;
					}
				}
			}
			
			return networkInterface;
			
		} catch (UnknownHostException ex) { Constants.log.error(ex.getMessage(), ex); }
		return null;
	}
	
}
