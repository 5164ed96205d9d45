package com.teldatix.zm.gui.listener;

import com.teldatix.zm.main.gui.ChatGui;
import com.teldatix.zm.main.gui.ConferenceGUI;
import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.util.Constants;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Sends the typing area's text on Enter: its bytes and the terminator 0xFE go to the peer of a
 * chat window, or to every socket of a conference. The text then shows in the message area under
 * the local user's name, and the typing area is cleared.
 */
public class ChatGUIUAListener extends KeyAdapter {

    private ChatGui chatGui;
    private ConferenceGUI conferenceGui;

    public ChatGUIUAListener(ChatGui chatGui) {
        this.chatGui = chatGui;
    }

    public ChatGUIUAListener(ConferenceGUI conferenceGui) {
        this.conferenceGui = conferenceGui;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        // Consumed, so the text area adds no line break.
        e.consume();
        JTextArea userArea = chatGui != null ? chatGui.getUa() : conferenceGui.getJTextArea_ua();
        JTextPane messageArea = chatGui != null ? chatGui.getMa() : conferenceGui.getJTextPane_ma();
        String text = userArea.getText();
        if (text.trim().equals("")) {
            return;
        }
        List<Socket> sockets = chatGui != null ? Collections.singletonList(chatGui.getSocket())
                : ZionMessengerGUI.confSockets.get(conferenceGui.getChatId());
        if (sockets != null) {
            for (Socket socket : sockets) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(text.getBytes());
                    out.write(0xFE);
                    out.flush();
                } catch (IOException ex) {
                    Constants.log.error("Error in sending message : ", ex);
                }
            }
        }
        Document doc = messageArea.getDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        try {
            doc.insertString(doc.getLength(), System.getProperty("user.name") + " : ", bold);
            doc.insertString(doc.getLength(), text + "\n", null);
        } catch (BadLocationException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
        messageArea.setCaretPosition(doc.getLength());
        userArea.setText("");
    }
}
