/*
 * Shows a small borderless, always-on-top modal grid of twelve clickable emoticon icons and
 * appends the matching text code to a text area owned by the window that opened it. The
 * constructor takes the target text area and a position anchor from the parent frame, then
 * initComponents builds the labels with their icons, tooltips and click listeners and lays them
 * out in a four-row, three-column GroupLayout grid before sizing the dialog with pack. Each click
 * handler reads the whole text of that shared area, appends one fixed code and writes the result
 * back; the dialog keeps no other state of its own.
 */
package com.teldatix.zm.main.gui;

import java.awt.Cursor;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Dialog to display various Smiley's
 */
public class SmileyGUI extends JDialog {

    // Variables declaration - do not modify
    private JTextArea jTextArea;

    /**
     * One icon label per emoticon; initComponents creates each one, and the constructor gives each
     * a hand cursor afterwards, so all twelve must be assigned by then.
     */
    private JLabel jLabel_angry;
    private JLabel jLabel_confused;
    private JLabel jLabel_cool;
    private JLabel jLabel_cry;
    private JLabel jLabel_hm;
    private JLabel jLabel_laugh;
    private JLabel jLabel_sad;
    private JLabel jLabel_shock;
    private JLabel jLabel_smile;
    private JLabel jLabel_surprise;
    private JLabel jLabel_tounge;
    private JLabel jLabel_wink;
    /**
     * Fixed-size panel that holds all twelve labels; the dialog's content pane contains only this
     * panel.
     */
    private JPanel jPanel1;

    // End of variables declaration

    /**
     * Creates new form SmileyGUI
     */
    public SmileyGUI(java.awt.Frame parent, boolean modal) {
        // initComponents later calls setModal(true), so the dialog ends up modal whatever value is
        // passed as modal here.
        super(parent, modal);
        // Only these two parent types supply a target; for any other parent jTextArea stays null
        // and setLocationRelativeTo is not called.
        if (parent instanceof ChatGui) {
            // Positions the dialog relative to the component returned by getMa rather than
            // relative to the frame itself.
            setLocationRelativeTo(((ChatGui) parent).getMa());
            // The click handlers write into this area, so text typed there by the user and codes
            // appended by this dialog end up in the same buffer.
            jTextArea = ((ChatGui) parent).getUa();
        } else if (parent instanceof ConferenceGUI) {
            // Same positioning as for ChatGui, anchored on the conference window's text pane.
            setLocationRelativeTo(((ConferenceGUI) parent).getJTextPane_ma());
            // Conference target: codes are appended to the area returned by getJTextArea_ua.
            jTextArea = ((ConferenceGUI) parent).getJTextArea_ua();
        }
        // Must run before the setCursor calls below, because it is what creates the label objects
        // those calls use.
        initComponents();
        // A hand cursor marks each icon as clickable; a plain JLabel otherwise shows the default
        // arrow.
        jLabel_angry.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_confused.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_cool.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_cry.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_hm.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_laugh.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_sad.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_shock.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_smile.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_surprise.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_tounge.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jLabel_wink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every component is created first, so the listener and layout code below can refer to any
        // of them in any order.
        jPanel1 = new javax.swing.JPanel();
        jLabel_smile = new javax.swing.JLabel();
        jLabel_laugh = new javax.swing.JLabel();
        jLabel_sad = new javax.swing.JLabel();
        jLabel_cry = new javax.swing.JLabel();
        jLabel_confused = new javax.swing.JLabel();
        jLabel_cool = new javax.swing.JLabel();
        jLabel_surprise = new javax.swing.JLabel();
        jLabel_wink = new javax.swing.JLabel();
        jLabel_angry = new javax.swing.JLabel();
        jLabel_tounge = new javax.swing.JLabel();
        jLabel_shock = new javax.swing.JLabel();
        jLabel_hm = new javax.swing.JLabel();

        // Closing the dialog disposes it and releases its native window resources instead of only
        // hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Smiley");
        // Kept above other windows so the picker stays visible over the parent while it is open.
        setAlwaysOnTop(true);
        // Lower bound of 68 by 88 pixels on the dialog's size; pack below works within this.
        setMinimumSize(new java.awt.Dimension(68, 88));
        // Blocks input to the application's other windows while shown.
        setModal(true);
        setResizable(false);
        // No title bar or frame decorations, so the title set above is not drawn; the etched panel
        // border is the only visible edge.
        setUndecorated(true);

        // Etched border gives the undecorated dialog a visible outline.
        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setToolTipText("Smiley");
        // Maximum, minimum and preferred sizes are all 72 by 130, pinning the panel to one size
        // that the content-pane layout below relies on.
        jPanel1.setMaximumSize(new java.awt.Dimension(72, 130));
        jPanel1.setMinimumSize(new java.awt.Dimension(72, 130));
        jPanel1.setPreferredSize(new java.awt.Dimension(72, 130));

        // Icons load from the classpath under /images/smiley; each resource must be present,
        // because getResource returns null for a missing path and the ImageIcon URL constructor
        // fails on it, which aborts building the dialog.
        jLabel_smile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/smile.png"))); // NOI18N
        jLabel_smile.setToolTipText("Smile");
        // The adapter overrides only mouseClicked, so a press-and-release on the label calls the
        // handler while other mouse events on it are ignored.
        jLabel_smile.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_smileMouseClicked(evt);
            }
        });

        // Named laugh but loads grin.png; its handler appends :-D.
        jLabel_laugh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/grin.png"))); // NOI18N
        jLabel_laugh.setToolTipText("Laugh");
        jLabel_laugh.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_laughMouseClicked(evt);
            }
        });

        jLabel_sad.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/sad.png"))); // NOI18N
        jLabel_sad.setToolTipText("Sad");
        jLabel_sad.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_sadMouseClicked(evt);
            }
        });

        // Cry's code is four characters, so each click lengthens the text by 4, e.g. from 10 to 14
        // characters.
        jLabel_cry.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/cry.png"))); // NOI18N
        jLabel_cry.setToolTipText("Cry");
        jLabel_cry.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_cryMouseClicked(evt);
            }
        });

        jLabel_confused.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/confused.png"))); // NOI18N
        jLabel_confused.setToolTipText("Confused");
        jLabel_confused.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_confusedMouseClicked(evt);
            }
        });

        // Cool loads smiley_cool.png and its handler appends |-) instead of a colon-based code.
        jLabel_cool.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/smiley_cool.png"))); // NOI18N
        jLabel_cool.setToolTipText("Cool");
        jLabel_cool.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_coolMouseClicked(evt);
            }
        });

        // The surprise label is given a fixed height of 15 in the vertical layout below.
        jLabel_surprise.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/surprised.png"))); // NOI18N
        jLabel_surprise.setToolTipText("Surprised");
        jLabel_surprise.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_surpriseMouseClicked(evt);
            }
        });

        jLabel_wink.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/wink.png"))); // NOI18N
        jLabel_wink.setToolTipText("Wink");
        jLabel_wink.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_winkMouseClicked(evt);
            }
        });

        // Named angry but loads mad.png; its handler appends the two-character code :@.
        jLabel_angry.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/mad.png"))); // NOI18N
        jLabel_angry.setToolTipText("Angry");
        jLabel_angry.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_angryMouseClicked(evt);
            }
        });

        // Named tounge, loads razz.png, and its handler appends :-p.
        jLabel_tounge.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/razz.png"))); // NOI18N
        jLabel_tounge.setToolTipText("Tounge");
        jLabel_tounge.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_toungeMouseClicked(evt);
            }
        });

        jLabel_shock.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/shock.png"))); // NOI18N
        jLabel_shock.setToolTipText("Shock");
        jLabel_shock.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_shockMouseClicked(evt);
            }
        });

        // Hmm label sits in the bottom-left cell of the grid, sharing a column with angry.
        jLabel_hm.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/smiley/hm.png"))); // NOI18N
        jLabel_hm.setToolTipText("Hmm");
        jLabel_hm.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel_hmMouseClicked(evt);
            }
        });

        // Horizontally the panel has three columns separated by RELATED preferred gaps: smile,
        // cool, angry and hm on the left; laugh, confused, shock and wink in the middle; sad, cry,
        // surprise and tounge on the right.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // laugh, wink and the right-column labels have a maximum of Short.MAX_VALUE, so they
        // absorb any extra width inside the fixed 72-pixel panel; confused is fixed at 17 pixels
        // wide.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel_smile)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel_laugh, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        21, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel_cool)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel_confused, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                        17, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(
                                                        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabel_angry)
                                                                .addComponent(jLabel_hm))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabel_shock)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 6,
                                                                        Short.MAX_VALUE))
                                                        .addComponent(jLabel_wink, javax.swing.GroupLayout.DEFAULT_SIZE, 21,
                                                                Short.MAX_VALUE))))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel_tounge, javax.swing.GroupLayout.Alignment.TRAILING,
                                                javax.swing.GroupLayout.DEFAULT_SIZE, 16, Short.MAX_VALUE)
                                        .addComponent(jLabel_surprise, javax.swing.GroupLayout.DEFAULT_SIZE, 16,
                                                Short.MAX_VALUE)
                                        .addComponent(jLabel_cry, javax.swing.GroupLayout.Alignment.TRAILING,
                                                javax.swing.GroupLayout.DEFAULT_SIZE, 16, Short.MAX_VALUE)
                                        .addComponent(jLabel_sad, javax.swing.GroupLayout.DEFAULT_SIZE, 16,
                                                Short.MAX_VALUE))
                                .addContainerGap())
        );

        // Vertically there are four rows matching the columns: smile-laugh-sad, cool-confused-cry,
        // angry-wink-surprise and hm-shock-tounge; the gap after row one may stretch without
        // limit, and 36 pixels are left below the last row.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(
                                        jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel_smile)
                                                .addComponent(jLabel_sad)
                                                .addComponent(jLabel_laugh))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel_cool)
                                        .addComponent(jLabel_cry, javax.swing.GroupLayout.PREFERRED_SIZE, 16,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel_confused))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel_angry)
                                        .addComponent(jLabel_surprise, javax.swing.GroupLayout.PREFERRED_SIZE, 15,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel_wink))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel_hm)
                                        .addComponent(jLabel_shock)
                                        .addComponent(jLabel_tounge))
                                .addGap(36, 36, 36))
        );

        // The content pane holds only jPanel1, so the dialog's size follows the panel's.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Minimum and maximum widths are both the panel's preferred size, fixing the width at 72
        // pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // Vertically the panel's minimum is its preferred height of 130, 100 is requested as
        // preferred, and the maximum is unbounded.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
        );

        // pack sizes the dialog to the layout's preferred size; because setResizable(false) ran
        // earlier, the user cannot change that size afterwards.
        pack();
    }// </editor-fold>

    /**
     * Rebuilds the whole text: with the area holding "hi", a click leaves "hi:-)". setText
     * replaces the document, so the code always lands at the end, not at the caret position.
     */
    private void jLabel_smileMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-)"));
    }

    /**
     * Same read-append-write pattern as the smile handler; clicking twice on an area holding "ok"
     * gives "ok:-D:-D".
     */
    private void jLabel_laughMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-D"));
    }

    /**
     * Appends the three-character code :-( to the end of the shared area.
     */
    private void jLabel_sadMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-("));
    }

    /**
     * Appends |-), the only code here beginning with a vertical bar.
     */
    private void jLabel_coolMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat("|-)"));
    }

    /**
     * Appends %-), the only code here beginning with a percent sign.
     */
    private void jLabel_confusedMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat("%-)"));
    }

    /**
     * Appends the four-character :'-(, the longest code in this dialog; its single quote is part
     * of the code.
     */
    private void jLabel_cryMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":'-("));
    }

    /**
     * Appends :@, the shortest code at two characters and the only one without a hyphen.
     */
    private void jLabel_angryMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":@"));
    }

    /**
     * Appends ;-), the only code here that starts with a semicolon.
     */
    private void jLabel_winkMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(";-)"));
    }

    /**
     * The appended code uses capital letter O, not the digit zero.
     */
    private void jLabel_surpriseMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-O"));
    }

    /**
     * Appends :-h with a lowercase h.
     */
    private void jLabel_hmMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-h"));
    }

    /**
     * Appends :-s with a lowercase s.
     */
    private void jLabel_shockMouseClicked(java.awt.event.MouseEvent evt) {
        jTextArea.setText(jTextArea.getText().concat(":-s"));
    }

    private void jLabel_toungeMouseClicked(java.awt.event.MouseEvent evt) {
        // Last of the twelve handlers; like the others it leaves the dialog open, so several codes
        // can be added in one visit.
        jTextArea.setText(jTextArea.getText().concat(":-p"));
    }
}
