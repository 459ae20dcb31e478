/*
 * Builds a two-button bar whose behavior is supplied from outside through onSave and onCancel. The
 * buttons are created in the constructor, so listeners can be attached right after construction.
 * The layout keeps both buttons at a fixed size, pushed to the right edge of the panel.
 */
package com.belvavo.gui.panels;

import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Panel with the Save and Cancel buttons of the settings window.
 */
public class SaveCancelPanel extends JPanel {

    /**
     * Created in initComponents, which the constructor always runs, so the onSave and onCancel
     * methods never see them null.
     */
    private JButton jButtonSave;
    private JButton jButtonCancel;

    public SaveCancelPanel() {
        initComponents();
    }

    /**
     * Listeners accumulate; calling this twice makes one click run both.
     */
    public void onSave(ActionListener actionListener) {
        jButtonSave.addActionListener(actionListener);
    }

    /**
     * Same as onSave: each call adds a listener and none is ever removed.
     */
    public void onCancel(ActionListener actionListener) {
        jButtonCancel.addActionListener(actionListener);
    }

    private void initComponents() {
        /*
         * gui components
         */
        jButtonSave = new JButton("Save");
        jButtonCancel = new JButton("Cancel");

        /*
         * constraints
         */
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // A trailing sequential group that starts with a stretchable gap pushes both buttons to
        // the right; each is 80 pixels wide, with the wider unrelated spacing between them.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        // Both buttons share a baseline at a fixed 30 pixel height, and the stretchable bottom gap
        // keeps them at the top of the panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
