/*
 * Runs the Swing window for a conference chat: an "Online Users" table filled from
 * ZionMessenger.getOtherUsers(), a "Users in Conference" table, a read-only message pane that
 * turns smiley keys into icons, and an input area. Adding users starts a ChatConfClient for each
 * selected IP that has no socket yet in ZionMessengerGUI.confSockets under chatId. Removing users
 * sends one byte to each matching socket, closes it and drops it from that list. State is shared
 * through the static maps confSockets and confGuiMap and through ZionMessenger.userMap, which is
 * keyed by IP. After loading, both tables hold a TableSorter, and later code casts back to it, so
 * a table must be loaded before rows are read or removed.
 */
package com.teldatix.zm.main.gui;

import com.teldatix.zm.chat.ChatConfClient;
import com.teldatix.zm.gui.listener.ChatGUIUAListener;
import com.teldatix.zm.gui.listener.ChatSaveListener;
import com.teldatix.zm.gui.util.GUID;
import com.teldatix.zm.gui.util.TableSorter;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.util.Constants;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.Utilities;

/**
 * The frame adds itself as a window listener and the constructor adds an anonymous one as well, so
 * a close runs two windowClosing handlers: this class's, which notifies and closes peer sockets,
 * and the anonymous one, which drops the chat's socket list from confSockets.
 */
public class ConferenceGUI extends javax.swing.JFrame implements WindowListener {

	/**
	 * Key under which setId registers this frame in ZionMessengerGUI.confGuiMap.
	 */
	private String id;
	private OutputStream out;
	private String remoteUserName;
	/**
	 * Starts true; windowClosing closes each peer's stream and socket only while this is true,
	 * otherwise it only writes the stop byte.
	 */
	private boolean remoteUserClosed = true;
	/**
	 * Only read and written through its accessors in this class.
	 */
	private boolean isNewMessageShown;
	private Socket remoteSocket;
	/**
	 * Key of this conference's socket list in confSockets. It stays null until setChatId is called
	 * or the first addUsersToChat() generates it, and windowClosing removes the confGuiMap entry
	 * under this key.
	 */
	String chatId;
	/**
	 * Created in the constructor as a pool with one worker, so the ChatConfClient tasks queued by
	 * addUsersToChat(List, String) run one at a time in submission order.
	 */
	ExecutorService executorService;
	/**
	 * @return the chatId
	 */
	public String getChatId() {
		return chatId;
	}
	/**
	 * @param chatId the chatId to set
	 */
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	
    /**
     * @return the jTable_availableUsers
     */
    public JTable getJTable_availableUsers() {
        return jTable_availableUsers;
    }

    /**
     * @param jTable_availableUsers the jTable_availableUsers to set
     */
    public void setJTable_availableUsers(JTable jTable_availableUsers) {
        this.jTable_availableUsers = jTable_availableUsers;
    }



    /**
     * @return the jTable_conferenceUsers
     */
    public JTable getJTable_conferenceUsers() {
        return jTable_conferenceUsers;
    }

    /**
     * @param jTable_conferenceUsers the jTable_conferenceUsers to set
     */
    public void setJTable_conferenceUsers(JTable jTable_conferenceUsers) {
        this.jTable_conferenceUsers = jTable_conferenceUsers;
    }

	
	public String getId() {
		return id;
	}

	/**
	 * Registers this frame in confGuiMap under the given id before storing it, so the map entry
	 * exists even before getId returns the new value.
	 */
	public void setId(String id) {
		// add gui to map.
		ZionMessengerGUI.confGuiMap.put(id, this);
		this.id = id;
	}

	public boolean getIsNewMessageShown() {
		return isNewMessageShown;
	}

	public void setIsNewMessageShown(boolean isNewMessageShown) {
		this.isNewMessageShown = isNewMessageShown;
	}

	public JTextArea getJTextArea_ua() {
		return jTextArea_ua;
	}

	public void setJTextArea_ua(JTextArea jTextArea_ua) {
		this.jTextArea_ua = jTextArea_ua;
	}

	public JTextPane getJTextPane_ma() {
		return jTextPane_ma;
	}

	/**
	 * @param jTextPane_ma
	 *            the jTextPane_ma to set
	 */
	public void setJTextPane_ma(JTextPane jTextPane_ma) {
		this.jTextPane_ma = jTextPane_ma;
	}
	/**
	 * Only set and read through these accessors in this class.
	 */
	public OutputStream getOut() {
		return out;
	}

	public void setOut(OutputStream out) {
		this.out = out;

	}
	public Socket getRemoteSocket() {
		return remoteSocket;
	}

	public void setRemoteSocket(Socket remoteSocket) {
		this.remoteSocket = remoteSocket;
	}
	public boolean isRemoteUserClosed() {
		return remoteUserClosed;
	}

	public void setRemoteUserClosed(boolean remoteUserClosed) {
		this.remoteUserClosed = remoteUserClosed;
	}

	/**
	 * @return the remoteUserName
	 */
	public String getRemoteUserName() {
		return remoteUserName;
	}

	/**
	 * @param remoteUserName
	 *            the remoteUserName to set
	 */
	public void setRemoteUserName(String remoteUserName) {
		this.remoteUserName = remoteUserName;
	}
	
    /**
     * Rebuilds the online-users table from ZionMessenger.getOtherUsers(), with one row per user
     * holding nick name, user name and IP. Column 2 (IP) is the value the other methods use to
     * look users up in userMap.
     */
    public void loadAvailableUsers() {
        List<User> users = ZionMessenger.getOtherUsers();
        Object columns[] = { "Name", "Username", "IP Address" };
        // The array is sized from the list, so two users give a 2x3 array filled in list order.
        Object data[][] = new Object[users.size()][3];
        if (users != null && users.size() > 0) {
            int i = 0;
            for (User tmpUser : users) {
                data[i][0] = tmpUser.getNickName();
                data[i][1] = tmpUser.getUserName();
                data[i][2] = tmpUser.getIp();
                i++;
            }
        }
        // With no users, null data still produces a model with the three headers and no rows.
        if (users.isEmpty()) {
        	data = null;
        }
        // The anonymous model reports every cell as not editable, so the table is read-only to the
        // user.
        jTable_availableUsers.setModel(new DefaultTableModel(data, columns) {
            boolean[] canEdit = new boolean[] { false, false, false };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });

        // The model is wrapped in a TableSorter and the sorter becomes the table's model. Code
        // that reads rows later casts getModel() back to TableSorter and getTableModel() to
        // DefaultTableModel.
        TableSorter mySorter = new TableSorter(jTable_availableUsers.getModel(), jTable_availableUsers.getTableHeader());

        // Column 0 starts unsorted, so rows first appear in list order.
        mySorter.setSortingStatus(0, TableSorter.NOT_SORTED);

        jTable_availableUsers.setModel(mySorter);
    }
    
    /**
     * Fills the conference table from confUsers. It first appends to that same list every user
     * reachable through a socket in this chat's confSockets entry, so the caller's list is changed
     * in place.
     */
    public void loadConferenceUsers(List<User> confUsers) {
      try {
        List<User> users = confUsers;
        // When chatId has no socket list yet, the table shows only the users passed in.
        List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
        if(sockets != null) {
            for(Socket socket : sockets) {
                // A socket's remote address is looked up in userMap. Unknown addresses are
                // skipped, and contains, which uses User.equals, decides whether a user is already
                // listed.
                User user = ZionMessenger.userMap.get(socket.getInetAddress().getHostAddress());
                if(user != null && !confUsers.contains(user)) {
                    confUsers.add(user);
                }
            }
        }
        Object columns[] = { "Name", "Username", "IP Address" };
        // Same three-column layout as the online table, so column 2 is again the IP used for
        // removal.
        Object data[][] = new Object[users.size()][3];
        if (users != null && users.size() > 0) {
            int i = 0;
            for (User tmpUser : users) {
                data[i][0] = tmpUser.getNickName();
                data[i][1] = tmpUser.getUserName();
                data[i][2] = tmpUser.getIp();
                i++;
            }
        }
        if (users.isEmpty()) {            
        	data = null;
        }
        jTable_conferenceUsers.setModel(new DefaultTableModel(data, columns) {
            boolean[] canEdit = new boolean[] { false, false, false };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });

        TableSorter mySorter = new TableSorter(jTable_conferenceUsers.getModel(), jTable_conferenceUsers.getTableHeader());

        mySorter.setSortingStatus(0, TableSorter.NOT_SORTED);

        jTable_conferenceUsers.setModel(mySorter);
      }catch (Exception ex) {
          // Any failure while building the table is logged, and the table keeps whatever model it
          // had.
          Constants.log.error(ex.getMessage(), ex);
      }
    }
    
 // Add selected users into conference chat
    public void addUsersToChat() {       
    	
    	// The conference id is created on the first add, so every client started from now on and
    	// the confSockets entry share one key.
    	if(chatId == null) {
    		chatId = GUID.generateId();
    	}
    	
        // Starts a connection to each selected online user who is not already connected in this
        // chat, then redraws the conference table with the selected users plus any already
        // reachable through sockets.
        if (jTable_availableUsers.getSelectedRows().length != 0) {
            User chatUser = null;
            List<User> users = new ArrayList<>();
            for (int i = 0; i < jTable_availableUsers.getSelectedRows().length; i++) {
                // Selected rows are view indices, and JTable.getValueAt passes them through the
                // TableSorter, so the IP comes from the matching model row.
                String ip = (String) jTable_availableUsers.getValueAt(jTable_availableUsers.getSelectedRows()[i], 2);
                chatUser = ZionMessenger.userMap.get(ip);
                users.add(chatUser);
                if(ZionMessengerGUI.confSockets.get(chatId) != null) {
                	boolean check = false;
                	List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
                	for(Socket socket : sockets) {
                		if(socket.getInetAddress().getHostAddress().equals(ip)) {
                			check = true;
                			break;
                		}
                	}
                	if(!check) {
	                	// This overload starts a plain thread per client, while the list overload
	                	// queues clients on executorService.
	                	Thread client = new Thread(new ChatConfClient(ip, this, chatId));
	    				client.start();
                	}
                } else {
                	Thread client = new Thread(new ChatConfClient(ip, this, chatId));
    				client.start();
                }//end of else
            }//end of for
            // The selected users are passed on, and loadConferenceUsers adds the socket-reachable
            // ones to this list.
            loadConferenceUsers(users);
        } else {
            // The dialog has no parent component, so it is not tied to this frame.
            javax.swing.JOptionPane.showMessageDialog(null, "No users selected!", "Warning", javax.swing.JOptionPane.WARNING_MESSAGE);
        }
    }
    
    // Remove selected users from conference chat
    public void removeUsersFromChat() {        
        // Removes the selected rows from the conference table, then notifies and closes the first
        // socket of this chat that matches each removed IP, and finally drops those sockets from
        // the shared list.
        if (jTable_conferenceUsers.getSelectedRows().length != 0) {
            // The cast requires loadConferenceUsers to have installed a TableSorter first.
            TableSorter dtm = (TableSorter) getJTable_conferenceUsers().getModel();
            User chatUser = null;
            List<Socket> newSockets = new ArrayList<>();
            // The selection is taken as model rows before any row goes, and removed from the
            // last, so each removal leaves the rows still to remove in place.
            int[] rows = jTable_conferenceUsers.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                // For example, selected view rows 0 and 2 that map to model rows 3 and 1 become
                // [1, 3] after sorting, so model row 3 goes first and row 1 is still valid.
                rows[i] = dtm.modelIndex(rows[i]);
            }
            Arrays.sort(rows);
            for (int i = rows.length - 1; i >= 0; i--) {
                // The IP is read before its row is removed, because removeRow shifts the rows
                // below it.
                String ip = (String) dtm.getTableModel().getValueAt(rows[i], 2);
                chatUser = ZionMessenger.userMap.get(ip);
                // Remove selected user in chat list.
                ((DefaultTableModel) dtm.getTableModel()).removeRow(rows[i]);
                
                // Only the first socket with a matching remote address is collected for each IP.
                if(ZionMessengerGUI.confSockets.get(chatId) != null) {
                	List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
                	for(Socket socket : sockets) {
                		if(socket.getInetAddress().getHostAddress().equals(ip)) {
                			newSockets.add(socket);
                			break;
                		}
                	}
                }
            }//end of for
            // Sockets are notified only after every row is gone, so the table no longer lists a
            // user whose socket is being closed.
            for(Socket socket : newSockets) {
            	OutputStream outputStream = null;
                try {
                    // OutputStream.write(int) sends only the low eight bits, so -3 goes out as the
                    // single byte 0xFD.
                    outputStream = socket.getOutputStream();
                    // Tell the peer to stop its conference thread.
                    outputStream.write(-3);
                } catch (IOException ex) {
                   Constants.log.error(ex.getMessage(), ex);
                } finally {
					// Stream and socket are closed whether or not the write succeeded, and a
					// failure to close is only logged.
					try {
						outputStream.close();
						socket.close();
					} catch (Exception ex) {
						Constants.log.error(ex.getMessage(), ex);
					} 
                }
            }//end of for
            // The closed sockets leave the shared list, so later adds for the same IP start a new
            // client.
            if(ZionMessengerGUI.confSockets.get(chatId) != null) {
            	ZionMessengerGUI.confSockets.get(chatId).removeAll(newSockets);
            }           
        } else {
            javax.swing.JOptionPane.showMessageDialog(null, "No users selected!", "Warning", javax.swing.JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Removes every conference-table row whose IP equals ip, then drops the first socket of this
     * chat with that remote address from confSockets without writing to it or closing it.
     */
    public void removeUserFromChatList(String ip) {
    	User chatUser = null;
    	 // The guard checks the online table's model, but the rows removed below come from the
    	 // conference table.
    	 if (jTable_availableUsers.getModel() != null) {
            
             TableSorter dtm = null;
             try {
                 // Until loadConferenceUsers has installed a TableSorter, the conference table
                 // still holds the plain model from initComponents. The cast then fails, and the
                 // method logs and returns before reaching the socket step.
                 dtm = (TableSorter) getJTable_conferenceUsers().getModel();
             } catch (Exception ex) {
            	 Constants.log.error(ex.getMessage(), ex);
                 return;
             }
             int nRow = dtm.getTableModel().getRowCount();
             int nCol = dtm.getTableModel().getColumnCount();
             if (nCol > 0 && nRow > 0) {
                 // Rows are walked from the bottom, so removing row i leaves the rows still to be
                 // visited, 0 to i-1, at their indices.
                 for (int i = nRow - 1; i >= 0; i--) {
                     try {
                         String ipTmp = (String) dtm.getTableModel().getValueAt(i, 2);
                         if (ipTmp.equals(ip)) {
                        	// Remove selected user in chat list.
                             ((DefaultTableModel) dtm.getTableModel()).removeRow(i);
                         }
                     } catch (Exception ex) {
                    	 Constants.log.error(ex.getMessage(), ex);
                     }
                 }
             }
         }
    	 // Only the list entry is removed here; the socket stays open for whoever still holds it.
    	 List<Socket> newSockets = new ArrayList<>();
    	 if(ZionMessengerGUI.confSockets.get(chatId) != null) {
         	List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
         	for(Socket socket : sockets) {
         		if(socket.getInetAddress().getHostAddress().equals(ip)) {
         			newSockets.add(socket);
         			break;
         		}
         	}
		}
    	 if(ZionMessengerGUI.confSockets.get(chatId) != null) {
         	ZionMessengerGUI.confSockets.get(chatId).removeAll(newSockets);
         }  
    }
    
    /**
     * Connects to each listed user except the one at ip, then shows all listed users, including
     * the one at ip, plus any reachable through sockets.
     */
    public void addUsersToChat(List<User> users, String ip) {    	
        for (User user : users) {
            // The user whose IP equals ip is neither connected nor checked, and a null ip throws
            // here before any client starts.
            if(!ip.equals(user.getIp())) {
            	if(ZionMessengerGUI.confSockets.get(chatId) != null) {
                	boolean check = false;
                	List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
                	for(Socket socket : sockets) {
                		if(socket.getInetAddress().getHostAddress().equals(user.getIp())) {
                			check = true;
                			break;
                		}
                	}
                	if(!check) {
                		// Queued on the single-worker executor, so clients connect one after
                		// another. After windowClosing has called shutdown, execute rejects new
                		// tasks.
                		executorService.execute(new ChatConfClient(user.getIp(), this, chatId));
                	}
                } else {
                	executorService.execute(new ChatConfClient(user.getIp(), this, chatId));
                }//end of else
            }
        }//end of for
        // The list is extended in place by loadConferenceUsers.
        loadConferenceUsers(users);
   }

	/**
	 * Creates new form ConferenceGUI
	 */
	public ConferenceGUI() {
		// Components must exist before the cursor, listener and table setup below uses them.
		initComponents();
		addWindowListener(this);		
		// One worker thread; windowClosing shuts it down.
		executorService = Executors.newFixedThreadPool(1);

		// The window icon is loaded from the location ZionMessengerGUI.conferenceUrl gives.
		ImageIcon icon = new ImageIcon(ZionMessengerGUI.conferenceUrl);
		setIconImage(icon.getImage());
		setTitle("Conference");
		jLabel_refresh.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jLabel_refreshAddedUsers.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		jLabel_addUserToConf.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		jLabel_deleteUserFromConf.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Loading here gives the online table its TableSorter at construction, while the
		// conference table keeps its placeholder model until loadConferenceUsers runs.
		loadAvailableUsers();
		// Anonymous listener: on open it turns existing smiley text into icons, and on closing it
		// drops this chat's socket list from confSockets.
		addWindowListener(new java.awt.event.WindowListener() {

			@Override
			public void windowOpened(java.awt.event.WindowEvent event) {
				try {
					StyledDocument doc = jTextPane_ma.getStyledDocument();
					// Extract the whole text of the message area:
					int start = 0;
					// The whole document is scanned, so text inserted before the window opened
					// also gets icons.
					int end = doc.getLength();
					// Check that there is any text:
					if (start >= 0 && end > start) {
						String text = doc.getText(start, end - start);
						// Find all smiley keys in the previously extracted
						// text:
						for (java.util.Map.Entry<String, ImageIcon> entry : ZionMessengerGUI.smileyMap
								.entrySet()) {
							// For each smiley key, every occurrence in the snapshot text is
							// visited in turn.
							int i = text.indexOf(String.valueOf(entry.getKey()));
							int length = String.valueOf(entry.getKey())
									.length();
							while (i >= 0) {
								// Check if an icon exists:
								// replace smiley text with its icon:

								SimpleAttributeSet attrs = new SimpleAttributeSet(
										doc.getCharacterElement(start + i)
												.getAttributes());
								// A character that already carries an icon attribute is skipped,
								// so a key is never replaced twice.
								if (StyleConstants.getIcon(attrs) == null) {
									StyleConstants.setIcon(attrs,
											entry.getValue());
									// The key is removed and the same key text is reinserted with
									// the icon attribute. The length stays the same, so offsets
									// found in the text snapshot still match the document.
									doc.remove(start + i, length);
									doc.insertString(start + i,
											String.valueOf(entry.getKey()),
											attrs);
								}
								// The search resumes after the match. In "hi :) :)" with key ":)",
								// the matches are at 3 and then 6.
								i = text.indexOf(String.valueOf(entry.getKey()), i
												+ length);
							}
						}
					}
				} catch (BadLocationException e1) {
					Constants.log
							.error(e1.getMessage(), e1);
				}
			}

			@Override
			public void windowClosing(java.awt.event.WindowEvent event) {
				// Runs alongside this frame's own windowClosing, which reads the same confSockets
				// entry to notify peers.
				ZionMessengerGUI.confSockets.remove(chatId);
			}

			@Override
			public void windowClosed(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowIconified(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowDeiconified(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowActivated(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowDeactivated(java.awt.event.WindowEvent event) {
			}
		});

		jTextPane_ma.setEditable(false);
		jTextArea_ua.setToolTipText(ZionMessengerGUI.resources.getString("userAreaToolTip"));
		jTextArea_ua.setDragEnabled(true);
		jTextArea_ua.setLineWrap(true);
		jTextArea_ua.setWrapStyleWord(true);
		// Keys typed in the input area are handled by ChatGUIUAListener, which receives this
		// frame.
		jTextArea_ua.addKeyListener(new ChatGUIUAListener(this));
		// Each insertion into the message pane is scanned for smiley keys near the inserted text.
		jTextPane_ma.getStyledDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent event) {
						final DocumentEvent e = event;
						// The edit is deferred with invokeLater because a Swing document cannot be
						// changed from inside its own DocumentListener notification.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (e.getDocument() instanceof StyledDocument) {
									try {
										StyledDocument doc = (StyledDocument) e
												.getDocument();
										// Determine the position of the text
										// insertion:
										int start = Utilities
												.getRowStart(
														jTextPane_ma,
														Math.max(0,
																e.getOffset() - 1));
										// The scan starts at the beginning of the visual row that
										// holds the character just before the insertion (Math.max
										// keeps it at 0 for an insert at offset 0). It ends at the
										// start of the word containing the insertion's end.
										int end = Utilities.getWordStart(
												jTextPane_ma, e.getOffset()
														+ e.getLength());
										// If the range is empty or inverted, nothing is scanned.
										if (start >= 0 && end > start) {
											String text = doc.getText(start,
													end - start);
											// Find all smiley keys in the
											// previously extracted text:
											for (java.util.Map.Entry<String, ImageIcon> entry : ZionMessengerGUI.smileyMap
													.entrySet()) {
												int i = text
														.indexOf(String
																.valueOf(entry
																		.getKey()));
												int length = String
														.valueOf(entry.getKey())
														.length();
												while (i >= 0) {
													// Check if an icon exists:
													// replace smiley text with
													// its icon:
													SimpleAttributeSet attrs = new SimpleAttributeSet(
															doc.getCharacterElement(
																	start + i)
																	.getAttributes());
													// Reinserting the key fires insertUpdate again. The
													// icon check makes that second pass leave the
													// now-iconed text alone, so the replacement does not
													// repeat.
													if (StyleConstants
															.getIcon(attrs) == null) {
														StyleConstants.setIcon(
																attrs,
																entry
																		.getValue());
														// Remove and insert keep the same length, so later
														// offsets from the snapshot text stay aligned.
														doc.remove(start + i,
																length);
														doc.insertString(
																start + i,
																String.valueOf(entry
																		.getKey()),
																attrs);
													}
													i = text
															.indexOf(String
																	.valueOf(entry
																			.getKey()),
																	i + length);
												}
											}
										}
									} catch (BadLocationException e1) {
										Constants.log.error(e1.getMessage(), e1);
									}

								}
							}
						});
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
					}
				});
		setLocationRelativeTo(this);
		// The frame is built hidden; whoever creates it decides when to show it.
		setVisible(false);
	// Key stroke of jTable_conference user
		jTable_conferenceUsers.addKeyListener(new KeyListener() {            
            @Override
            public void keyTyped(KeyEvent e) {
                // Type-ahead search: a typed character selects the next row whose name in column 0
                // starts with it, ignoring case.
                boolean valueFounded = false;
                int selectedIndex = 0;
                try {
                    selectedIndex = jTable_conferenceUsers.getSelectedRow();
                    // With no selection the search behaves as if row 0 were selected, so row 0 is
                    // only checked in the wrap-around pass.
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    String key = String.valueOf(e.getKeyChar());
                    // First pass: from the row after the selection to the end. With rows Alice,
                    // Bob, Bill and Bob selected, typing b selects Bill.
                    for (int i = selectedIndex + 1; i < jTable_conferenceUsers.getModel().getRowCount(); i++) {
                        String name = (String) jTable_conferenceUsers.getModel().getValueAt(i, 0);
                        if (name.toLowerCase().startsWith(key.toLowerCase())) {
                            jTable_conferenceUsers.changeSelection(i, 0, false, false);
                            valueFounded = true;
                            break;
                        }
                    }
                    //If the value is not founded from the next position,
                    //start to search from the beggining of the table, until
                    //selected position.
                    if (!valueFounded) {
                        // Second pass: wraps from row 0 up to and including the selected row, so
                        // if no later row matches, the selected row itself can match again.
                        for (int i = 0; i <= selectedIndex; i++) {
                            String name = (String) jTable_conferenceUsers.getModel().getValueAt(i, 0);
                            if (name.toLowerCase().startsWith(key.toLowerCase())) {
                                jTable_conferenceUsers.changeSelection(i, 0, false, false);
                                valueFounded = true;
                                break;
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Before loadConferenceUsers runs, the placeholder model has rows but no
                    // columns, so reading column 0 throws and is logged here.
                    Constants.log.error(ex.getMessage(), ex);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
		//Key stroke listener of available users table
		jTable_availableUsers.addKeyListener(new KeyListener() {

	            @Override
	            public void keyTyped(KeyEvent e) {
	                // Same type-ahead search as the conference table, applied to the online users,
	                // whose table has its sorter from construction.
	                boolean valueFounded = false;
	                int selectedIndex = 0;
	                try {
	                    selectedIndex = jTable_availableUsers.getSelectedRow();
	                    if (selectedIndex < 0) {
	                        selectedIndex = 0;
	                    }
	                    String key = String.valueOf(e.getKeyChar());
	                    for (int i = selectedIndex + 1; i < jTable_availableUsers.getModel().getRowCount(); i++) {
	                        String name = (String) jTable_availableUsers.getModel().getValueAt(i, 0);
	                        if (name.toLowerCase().startsWith(key.toLowerCase())) {
	                            jTable_availableUsers.changeSelection(i, 0, false, false);
	                            valueFounded = true;
	                            break;
	                        }
	                    }
	                    //If the value is not founded from the next position,
	                    //start to search from the beggining of the table, until
	                    //selected position.
	                    if (!valueFounded) {
	                        for (int i = 0; i <= selectedIndex; i++) {
	                            String name = (String) jTable_availableUsers.getModel().getValueAt(i, 0);
	                            if (name.toLowerCase().startsWith(key.toLowerCase())) {
	                                jTable_availableUsers.changeSelection(i, 0, false, false);
	                                valueFounded = true;
	                                break;
	                            }
	                        }
	                    }

	                } catch (Exception ex) {
	                    Constants.log.error(ex.getMessage(), ex);
	                }
	            }

	            @Override
	            public void keyPressed(KeyEvent e) {
	            }

	            @Override
	            public void keyReleased(KeyEvent e) {
	            }
	        });

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// Builds every component, menu and layout. The constructor relies on it running first.
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextPane_ma = new javax.swing.JTextPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTextArea_ua = new javax.swing.JTextArea();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jScrollPane3 = new javax.swing.JScrollPane();
		jTable_availableUsers = new javax.swing.JTable();
		jScrollPane4 = new javax.swing.JScrollPane();
		jTable_conferenceUsers = new javax.swing.JTable();
		jLabel_refresh = new javax.swing.JLabel();
		jLabel_addUserToConf = new javax.swing.JLabel();
		jLabel_refreshAddedUsers = new javax.swing.JLabel();
		jLabel_deleteUserFromConf = new javax.swing.JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		jMenuBar1 = new javax.swing.JMenuBar();
		jMenu1 = new javax.swing.JMenu();
		jMenuItem_saveChat = new javax.swing.JMenuItem();
		jMenu2 = new javax.swing.JMenu();
		jMenuItem_smiley = new javax.swing.JMenuItem();

		// Closing disposes the frame after the windowClosing handlers have run.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		// Vertical split: the message pane sits on top and the input area below, with the divider
		// at 320 pixels.
		jSplitPane1.setDividerLocation(320);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

		jTextPane_ma.setEditable(false);
		jScrollPane1.setViewportView(jTextPane_ma);

		jSplitPane1.setTopComponent(jScrollPane1);

		jTextArea_ua.setColumns(20);
		jTextArea_ua.setLineWrap(true);
		jTextArea_ua.setRows(5);
		jScrollPane2.setViewportView(jTextArea_ua);

		jSplitPane1.setBottomComponent(jScrollPane2);

		jLabel1.setText("Online Users");

		jLabel2.setText("Users in Conference");

		// Placeholder with two empty rows and no columns; loadAvailableUsers replaces it in the
		// constructor.
		jTable_availableUsers
				.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {
						{}, {} }, new String[] {

				}));
		jScrollPane3.setViewportView(jTable_availableUsers);

		// Same placeholder for the conference table. It stays until loadConferenceUsers runs, and
		// methods that cast to TableSorter depend on that having happened.
		jTable_conferenceUsers
				.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {
						{}, {} }, new String[] {

				}));
		jScrollPane4.setViewportView(jTable_conferenceUsers);

		// Icons are loaded from the classpath root under /images.
		jLabel_refresh.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/images/refresh_1.png"))); // NOI18N
		jLabel_refresh.setToolTipText("Refresh");
		jLabel_refresh
				.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mouseClicked(java.awt.event.MouseEvent evt) {
						jLabel_refreshMouseClicked(evt);
					}
				});

		jLabel_addUserToConf
				.setIcon(new javax.swing.ImageIcon(getClass().getResource(
						"/images/addUser.png"))); // NOI18N
		jLabel_addUserToConf.setToolTipText("Add To Conference");
		jLabel_addUserToConf
				.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mouseClicked(java.awt.event.MouseEvent evt) {
						jLabel_addUserToConfMouseClicked(evt);
					}
				});

		jLabel_refreshAddedUsers.setIcon(new javax.swing.ImageIcon(getClass()
				.getResource("/images/refresh_1.png"))); // NOI18N
		jLabel_refreshAddedUsers.setToolTipText("Refresh");
		jLabel_refreshAddedUsers
				.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mouseClicked(java.awt.event.MouseEvent evt) {
						jLabel_refreshAddedUsersMouseClicked(evt);
					}
				});

		jLabel_deleteUserFromConf.setIcon(new javax.swing.ImageIcon(getClass()
				.getResource("/images/deleteUser.png"))); // NOI18N
		jLabel_deleteUserFromConf.setToolTipText("Remove From Conference");
		jLabel_deleteUserFromConf
				.addMouseListener(new java.awt.event.MouseAdapter() {
					public void mouseClicked(java.awt.event.MouseEvent evt) {
						jLabel_deleteUserFromConfMouseClicked(evt);
					}
				});

		jMenu1.setText("File");

		// Ctrl+S triggers Save Chat.
		jMenuItem_saveChat.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
		jMenuItem_saveChat.setIcon(new javax.swing.ImageIcon(getClass()
				.getResource("/images/save_mi.png"))); // NOI18N
		jMenuItem_saveChat.setText("Save Chat");
		jMenuItem_saveChat
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jMenuItem_saveChatActionPerformed(evt);
					}
				});
		jMenu1.add(jMenuItem_saveChat);

		jMenuBar1.add(jMenu1);

		jMenu2.setText("Insert");

		jMenuItem_smiley.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK));
		jMenuItem_smiley.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/images/smiley/smile.png"))); // NOI18N
		jMenuItem_smiley.setText("Smiley");
		jMenuItem_smiley
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jMenuItem_smileyActionPerformed(evt);
					}
				});
		jMenu2.add(jMenuItem_smiley);

		jMenuBar1.add(jMenu2);

		setJMenuBar(jMenuBar1);

		// Horizontal layout: the split pane on the left, and on the right the two labelled tables
		// separated by jSeparator1, each with its action icons.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addComponent(jSplitPane1,
								javax.swing.GroupLayout.DEFAULT_SIZE, 339,
								Short.MAX_VALUE)
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.TRAILING)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jLabel2,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																112,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																93,
																Short.MAX_VALUE)
														.addComponent(
																jLabel_deleteUserFromConf)
														.addPreferredGap(
																javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jLabel_refreshAddedUsers)
														.addGap(20, 20, 20))
										.addGroup(
												javax.swing.GroupLayout.Alignment.LEADING,
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.TRAILING)
																		.addComponent(
																				jSeparator1,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				252,
																				Short.MAX_VALUE)
																		.addGroup(
																				javax.swing.GroupLayout.Alignment.LEADING,
																				layout.createSequentialGroup()
																						.addComponent(
																								jLabel1,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								90,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																								122,
																								Short.MAX_VALUE)
																						.addComponent(
																								jLabel_addUserToConf)
																						.addPreferredGap(
																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								jLabel_refresh)
																						.addGap(4,
																								4,
																								4))
																		.addComponent(
																				jScrollPane3,
																				javax.swing.GroupLayout.Alignment.LEADING,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				252,
																				Short.MAX_VALUE))
														.addContainerGap())
										.addGroup(
												javax.swing.GroupLayout.Alignment.LEADING,
												layout.createSequentialGroup()
														.addComponent(
																jScrollPane4,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																252,
																Short.MAX_VALUE)
														.addContainerGap()))));
		// Vertical layout: online table, separator and conference table stacked on the right, with
		// the split pane spanning the full height.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(
												jLabel1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												18,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel_refresh)
										.addComponent(jLabel_addUserToConf))
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane3,
								javax.swing.GroupLayout.DEFAULT_SIZE, 189,
								Short.MAX_VALUE)
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator1,
								javax.swing.GroupLayout.PREFERRED_SIZE, 2,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jLabel_refreshAddedUsers)
										.addComponent(jLabel_deleteUserFromConf)
										.addComponent(jLabel2,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												23,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane4,
								javax.swing.GroupLayout.PREFERRED_SIZE, 134,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				.addComponent(jSplitPane1,
						javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE));

		// Sizes the frame to the preferred sizes set in the layout.
		pack();
	}

	private void jMenuItem_saveChatActionPerformed(
			java.awt.event.ActionEvent evt) {
		// The new ChatSaveListener is not kept; this method only hands it the message pane.
		new ChatSaveListener(jTextPane_ma);
	}

	private void jMenuItem_smileyActionPerformed(java.awt.event.ActionEvent evt) {
		// The smiley dialog gets this frame as its owner and is shown at once.
		new SmileyGUI(this, true).setVisible(true);
	}

	private void jLabel_refreshMouseClicked(
			java.awt.event.MouseEvent evt) {
		// Rebuilds the online table, which resets its sorter and selection.
		loadAvailableUsers();
	}

	private void jLabel_addUserToConfMouseClicked(
			java.awt.event.MouseEvent evt) {
		addUsersToChat();
	}

	private void jLabel_refreshAddedUsersMouseClicked(
			java.awt.event.MouseEvent evt) {

                // Removes from the conference table every user whose IP is no longer in userMap.
                // It changes only table rows, not sockets.
                if (jTable_availableUsers.getModel() != null) {
            
                    TableSorter dtm = null;
                    try {
                        // Before the conference table is loaded, this cast fails and the handler
                        // returns after logging.
                        dtm = (TableSorter) getJTable_conferenceUsers().getModel();
                    } catch (Exception ex) {
                    	Constants.log.error(ex.getMessage(), ex);
                        ex.printStackTrace();
                        return;
                    }
                    int nRow = dtm.getTableModel().getRowCount();
                    int nCol = dtm.getTableModel().getColumnCount();
                    if (nCol > 0 && nRow > 0) {
                        // Walks rows bottom-up, so each removal leaves the rows still to check in
                        // place.
                        for (int i = nRow - 1; i >= 0; i--) {
                            try {
                                String ip = (String) dtm.getTableModel().getValueAt(i, 2);
                                if (ZionMessenger.userMap.get(ip) == null) {
                                    ((DefaultTableModel) dtm.getTableModel()).removeRow(i);
                                }
                            } catch (Exception ex) {
                            	Constants.log.error(ex.getMessage(), ex);
                            }
                        }
                    }
                }
               
	}

	private void jLabel_deleteUserFromConfMouseClicked(
			java.awt.event.MouseEvent evt) {
		// Removes the selected conference users and closes their sockets.
		removeUsersFromChat();
	}
    

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel_addUserToConf;
	private javax.swing.JLabel jLabel_deleteUserFromConf;
	private javax.swing.JLabel jLabel_refresh;
	private javax.swing.JLabel jLabel_refreshAddedUsers;
	private javax.swing.JMenu jMenu1;
	private javax.swing.JMenu jMenu2;
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JMenuItem jMenuItem_saveChat;
	private javax.swing.JMenuItem jMenuItem_smiley;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JTable jTable_availableUsers;
	private javax.swing.JTable jTable_conferenceUsers;
	private javax.swing.JTextArea jTextArea_ua;
	private javax.swing.JTextPane jTextPane_ma;

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		
	}
	

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		// Removes the confGuiMap entry keyed by chatId, then sends the stop byte to every socket
		// in this chat's list. The byte is sent even when remoteUserClosed is false.
		ZionMessengerGUI.confGuiMap.remove(chatId);
		List<Socket> sockets = ZionMessengerGUI.confSockets.get(chatId);
		if(sockets != null) {
			for(Socket socket : sockets) {
				OutputStream outputStream = null;
		        try {
		            outputStream = socket.getOutputStream();
		            // Tell the peer to stop its conference thread.
		            outputStream.write(-3);
		        } catch (IOException ex) {
		        	Constants.log.error(ex.getMessage(), ex);
		        } finally {
					try { 
					    // Stream and socket are closed only while remoteUserClosed is true, and
					    // any close failure is logged.
					    if(remoteUserClosed){
                                                outputStream.close();
                                                socket.close();
					    }
					} catch (Exception ex) {
						Constants.log.error(ex.getMessage(), ex);
					} 
		        }
			}
		}
		// shutdown lets a queued ChatConfClient finish but makes later execute calls fail.
		executorService.shutdown();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosed(WindowEvent e) {
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent e) {
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowActivated(WindowEvent e) {
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
		
		
	}
}
