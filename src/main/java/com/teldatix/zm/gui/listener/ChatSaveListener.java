package com.teldatix.zm.gui.listener;

import com.teldatix.zm.util.Constants;

import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JTextPane;

/**
 * Asks for a file with a save dialog and writes the message area's text to it.
 */
public class ChatSaveListener {

    public ChatSaveListener(JTextPane textPane) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(textPane) == JFileChooser.APPROVE_OPTION) {
            try (FileWriter writer = new FileWriter(chooser.getSelectedFile())) {
                writer.write(textPane.getText());
            } catch (IOException ex) {
                Constants.log.error("Error in saving chat : ", ex);
            }
        }
    }
}
