package com.teldatix.zm.gui.util;

import com.teldatix.zm.util.Constants;

import java.awt.Image;

import javax.swing.JFrame;

/**
 * Alternates a window's icon with the blink images while the window is unfocused, then puts the
 * window's own icon back. It stops when the window gains the focus or is disposed.
 */
public class GuiIconBlink implements Runnable {

    private JFrame frame;
    private Image[] blinkImages;
    private Image image;

    public GuiIconBlink(JFrame frame, Image[] blinkImages, Image image) {
        this.frame = frame;
        this.blinkImages = blinkImages;
        this.image = image;
    }

    public void run() {
        try {
            while (!frame.isFocused() && frame.isDisplayable()) {
                for (Image blinkImage : blinkImages) {
                    frame.setIconImage(blinkImage);
                    Thread.sleep(500);
                }
                frame.setIconImage(image);
                Thread.sleep(500);
            }
        } catch (InterruptedException ex) {
            Constants.log.error(ex.getMessage(), ex);
        }
        frame.setIconImage(image);
    }
}
