/*
 * Saves preferences through the dialog and checks them in two places: the static Constants fields
 * the program reads, and a second dialog that loads them back from Preferences.zd.
 */
package com.teldatix.zm.main.gui;

import static com.teldatix.zm.TestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.util.Constants;

import java.io.File;

import org.junit.Test;

public class PreferencesGUITest {

    @Test
    public void saveWritesPreferencesAppliesThemAndTheyComeBack() throws Exception {
        // Removing the file makes the first dialog open with no saved settings, hence the empty
        // nickname.
        new File("Preferences.zd").delete();
        onEdt(() -> {
            PreferencesGUI preferences = new PreferencesGUI(null, true);
            assertEquals("", preferences.jTextField_nickName.getText());
            preferences.jTextField_downloadDir.setText("/tmp/downloads");
            preferences.jTextField_chatLogDir.setText("/tmp/logs");
            preferences.jCheckBox_popupReceive.setSelected(true);
            preferences.jCheckBox_autoSave.setSelected(true);
            preferences.jTextField_nickName.setText("Nick");
            // doClick runs the save handler at once on the event thread, so the file and Constants
            // are set when onEdt returns.
            preferences.jButton_save.doClick();
        });
        assertTrue(new File("Preferences.zd").exists());
        assertEquals("/tmp/downloads", Constants.DOWNLOAD_FILE_DIR);
        assertEquals("/tmp/logs", Constants.CHAT_FILE_DIR);
        assertTrue(Constants.IS_POPUP_RECEIVE && Constants.IS_AUTO_SAVE_CHAT);

        onEdt(() -> {
            // A new dialog, so its values can only come from what was saved.
            PreferencesGUI preferences = new PreferencesGUI(null, true);
            assertEquals("/tmp/downloads", preferences.jTextField_downloadDir.getText());
            assertEquals("/tmp/logs", preferences.jTextField_chatLogDir.getText());
            assertTrue(preferences.jCheckBox_popupReceive.isSelected() && preferences.jCheckBox_autoSave.isSelected());
            assertEquals("Nick", preferences.jTextField_nickName.getText());
        });
    }
}
