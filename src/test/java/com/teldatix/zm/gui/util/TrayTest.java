/*
 * Skipped when no system tray is available. Checks the animated tray icon's menu labels and order,
 * and that clicking the icon shows a chat window marked as having an unseen message, marks it
 * seen, and replaces the icon with a new one.
 */
package com.teldatix.zm.gui.util;

import static com.teldatix.zm.TestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.teldatix.zm.main.gui.ChatGui;

import java.awt.Label;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.net.Socket;

import org.junit.Test;

public class TrayTest {

    @Test
    public void aClickOnTheAnimatedIconOpensWindowsWithUnseenMessages() throws Exception {
        assumeTrue("a tray on the display", SystemTray.isSupported());
        ChatGui[] chat = new ChatGui[1];
        onEdt(() -> {
            // The socket is never connected; the window only needs an id and the unseen flag.
            chat[0] = new ChatGui(new Socket());
            chat[0].setId("unseen");
            chat[0].setIsNewMessageShown(false);
        });
        // The first argument asks for the animated icon.
        ZionMessenger.addTrayIcon(true, "New message from:peer");
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        PopupMenu menu = icons[0].getPopupMenu();
        String[] items = {"Settings", "View Log Directory", "Open", "Exit"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getLabel());
        }

        // Only the first mouse listener is called; its event source is a throwaway Label.
        onEdt(() -> icons[0].getMouseListeners()[0].mouseClicked(
                new MouseEvent(new Label(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)));
        assertTrue(chat[0].isVisible() && chat[0].getIsNewMessageShown());
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
        // After the click exactly one icon remains, but it is a new one.
        assertTrue(SystemTray.getSystemTray().getTrayIcons()[0] != icons[0]);
    }
}
