package com.teldatix.zm.gui.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Small helpers for windows.
 */
public class GUIUtil {

    /**
     * Shows the message in an undecorated, non-modal dialog at x, y and returns it; the caller
     * disposes it.
     */
    public static JDialog displayMessage(int x, int y, String message) {
        JDialog dialog = new JDialog();
        dialog.setUndecorated(true);
        dialog.setAlwaysOnTop(true);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(label);
        dialog.pack();
        dialog.setLocation(x, y);
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * Returns the top-left corner that centres a window of the given size on the screen.
     */
    public static CompCenterCords getCompCenterCords(int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new CompCenterCords((screen.width - width) / 2, (screen.height - height) / 2);
    }

    public static class CompCenterCords {

        private int x;
        private int y;

        public CompCenterCords(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
