/*
 * Fills the fields from the Preferences that PreferencesProcess reads when the dialog is built,
 * leaving them blank when deserializeSettings returns null. Save builds a fresh Preferences from
 * the trimmed field texts and checkbox states, serializes it, passes it to Util.updateFolderValues
 * and closes the dialog. Cancel only disposes, so nothing is written.
 */
package com.teldatix.zm.main.gui;

import com.teldatix.zm.process.PreferencesProcess;
import com.teldatix.zm.util.Preferences;
import com.teldatix.zm.util.Util;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the saved preferences. Save writes them to Preferences.zd and applies them at once.
 */
public class PreferencesGUI extends JDialog {

    /**
     * The text fields hold their text exactly as typed until save trims it.
     */
    JTextField jTextField_downloadDir = new JTextField(25);
    JTextField jTextField_chatLogDir = new JTextField(25);
    JCheckBox jCheckBox_popupReceive = new JCheckBox("Show the chat window when a message arrives");
    JCheckBox jCheckBox_autoSave = new JCheckBox("Save received messages to the chat log");
    JTextField jTextField_nickName = new JTextField(25);
    JButton jButton_save = new JButton("Save");

    public PreferencesGUI(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Preferences");
        Preferences preferences = new PreferencesProcess().deserializeSettings();
        if (preferences != null) {
            jTextField_downloadDir.setText(preferences.getDownloadDir());
            jTextField_chatLogDir.setText(preferences.getChatLogDir());
            jCheckBox_popupReceive.setSelected(preferences.getPopupReceive());
            jCheckBox_autoSave.setSelected(preferences.getAutoSave());
            jTextField_nickName.setText(preferences.getNickName());
        }
        // GridLayout with 0 rows and 2 columns fills row by row, so each label sits beside its
        // field, the two checkboxes share a row and the buttons take the last one.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Download folder"));
        panel.add(jTextField_downloadDir);
        panel.add(new JLabel("Chat log folder"));
        panel.add(jTextField_chatLogDir);
        panel.add(new JLabel("Nickname"));
        panel.add(jTextField_nickName);
        panel.add(jCheckBox_popupReceive);
        panel.add(jCheckBox_autoSave);
        JButton jButton_cancel = new JButton("Cancel");
        jButton_cancel.addActionListener(e -> dispose());
        jButton_save.addActionListener(e -> save());
        panel.add(jButton_save);
        panel.add(jButton_cancel);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(parent);
    }

    private void save() {
        Preferences preferences = new Preferences();
        // Trimming means a folder typed as only spaces is saved as an empty string.
        preferences.setDownloadDir(jTextField_downloadDir.getText().trim());
        preferences.setChatLogDir(jTextField_chatLogDir.getText().trim());
        preferences.setPopupReceive(jCheckBox_popupReceive.isSelected());
        preferences.setAutoSave(jCheckBox_autoSave.isSelected());
        preferences.setNickName(jTextField_nickName.getText().trim());
        new PreferencesProcess().serializeSettings(preferences);
        // updateFolderValues applies the new values to the running program, and dispose comes last
        // so the dialog closes only after both steps return.
        Util.updateFolderValues(preferences);
        dispose();
    }
}
