/*
 * Builds a read-only message pane above a typing area. ChatGUIUAListener on the typing area sends
 * text over socket, while ChatClient appends received text to getMa. Every insert into the message
 * pane schedules showSmileys, which gives smiley codes their icons. setId registers the window in
 * ZionMessengerGUI.chatGuiMap and windowClosing removes it. The remoteUserClosed flag decides
 * whether closing sends the 0xFF marker.
 */
package com.teldatix.zm.main.gui;

import com.teldatix.zm.gui.listener.ChatGUIUAListener;
import com.teldatix.zm.gui.listener.ChatSaveListener;
import com.teldatix.zm.util.Constants;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The one-to-one chat window over the socket to the peer. Closing it sends the byte 0xFF, which
 * the peer reads as closed, unless the peer closed first, and closes the socket.
 */
public class ChatGui extends javax.swing.JFrame {

    /**
     * Key in ZionMessengerGUI.chatGuiMap; null until setId is called.
     */
    private String id;
    private Socket socket;
    private String remoteUserName;
    /**
     * Set by ChatClient's reading thread and read in windowClosing.
     */
    private boolean remoteUserClosed;
    private boolean isNewMessageShown;
    private JTextPane jTextPane_ma = new JTextPane();
    private JTextArea jTextArea_ua = new JTextArea(5, 20);

    public ChatGui(Socket socket) {
        this.socket = socket;
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(new ImageIcon(ZionMessengerGUI.iconUrl).getImage());

        jTextPane_ma.setEditable(false);
        jTextArea_ua.setToolTipText(ZionMessengerGUI.resources.getString("userAreaToolTip"));
        jTextArea_ua.setLineWrap(true);
        jTextArea_ua.setWrapStyleWord(true);
        jTextArea_ua.addKeyListener(new ChatGUIUAListener(this));
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                new JScrollPane(jTextPane_ma), new JScrollPane(jTextArea_ua));
        splitPane.setDividerLocation(280);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        JMenuItem saveChat = new JMenuItem("Save Chat", new ImageIcon(getClass().getResource("/images/save_mi.png")));
        saveChat.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        saveChat.addActionListener(e -> new ChatSaveListener(jTextPane_ma));
        JMenuItem smiley = new JMenuItem("Smiley", new ImageIcon(getClass().getResource("/images/smiley/smile.png")));
        smiley.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        smiley.addActionListener(e -> new SmileyGUI(this, true).setVisible(true));
        JMenu file = new JMenu("File");
        file.add(saveChat);
        JMenu insert = new JMenu("Insert");
        insert.add(smiley);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        menuBar.add(insert);
        setJMenuBar(menuBar);

        // Smiley codes turn into icons once they are in the message area.
        jTextPane_ma.getStyledDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Deferred with invokeLater because a document cannot be changed during its own
                // listener notification; the inserts showSmileys makes trigger this again, and
                // that pass finds every code already iconed.
                SwingUtilities.invokeLater(() -> showSmileys());
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The map entry goes first, so it is removed even if writing to the socket fails.
                ZionMessengerGUI.chatGuiMap.remove(id);
                try {
                    if (!remoteUserClosed) {
                        // 0xFF is the close marker ChatClient's read loop recognises; it is
                        // skipped once the peer has closed.
                        ChatGui.this.socket.getOutputStream().write(0xFF);
                    }
                    ChatGui.this.socket.close();
                } catch (IOException ex) {
                    Constants.log.error(ex.getMessage(), ex);
                }
            }
        });
        setSize(420, 420);
        setLocationRelativeTo(null);
    }

    /**
     * Gives every smiley code in the message area that has no icon yet its icon. The code is
     * removed and put back with the icon, so the text and its offsets stay as they were.
     */
    private void showSmileys() {
        StyledDocument doc = jTextPane_ma.getStyledDocument();
        try {
            String text = doc.getText(0, doc.getLength());
            for (Map.Entry<String, ImageIcon> entry : ZionMessengerGUI.smileyMap.entrySet()) {
                String code = entry.getKey();
                // Replacing a code with the same code keeps every offset, so positions found in
                // the text captured above stay valid; e.g. a two-character code found at 5 makes
                // the next search start at 7.
                for (int i = text.indexOf(code); i >= 0; i = text.indexOf(code, i + code.length())) {
                    // Copies the attributes of the code's first character, so styles such as bold
                    // survive and an existing icon marks the code as done.
                    SimpleAttributeSet attrs = new SimpleAttributeSet(doc.getCharacterElement(i).getAttributes());
                    if (StyleConstants.getIcon(attrs) == null) {
                        StyleConstants.setIcon(attrs, entry.getValue());
                        doc.remove(i, code.length());
                        doc.insertString(i, code, attrs);
                    }
                }
            }
        } catch (BadLocationException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Registers this window in ZionMessengerGUI.chatGuiMap under id.
     */
    public void setId(String id) {
        // ChatClient's finally block and windowClosing remove the entry by this same id.
        ZionMessengerGUI.chatGuiMap.put(id, this);
        this.id = id;
    }

    public Socket getSocket() {
        return socket;
    }

    public JTextPane getMa() {
        return jTextPane_ma;
    }

    public JTextArea getUa() {
        return jTextArea_ua;
    }

    public void setRemoteUserName(String remoteUserName) {
        this.remoteUserName = remoteUserName;
    }

    public void setRemoteUserClosed(boolean remoteUserClosed) {
        this.remoteUserClosed = remoteUserClosed;
    }

    public boolean getIsNewMessageShown() {
        return isNewMessageShown;
    }

    public void setIsNewMessageShown(boolean isNewMessageShown) {
        this.isNewMessageShown = isNewMessageShown;
    }
}
