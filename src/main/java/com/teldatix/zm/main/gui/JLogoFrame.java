/*
 * The constructor makes the frame visible itself, so a caller keeps it only to advance
 * getProgressBar, whose default range is 0 to 100, and to dispose it.
 */
package com.teldatix.zm.main.gui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * The splash: the logo above a progress bar, centred and shown once made.
 */
public class JLogoFrame extends JFrame {

    private JProgressBar progressBar = new JProgressBar();

    public JLogoFrame(URL url) {
        setUndecorated(true);
        getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.CENTER);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
