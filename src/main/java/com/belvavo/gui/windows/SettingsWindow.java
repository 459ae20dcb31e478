/*
 * A non-resizable settings dialog that stacks an EndPointPanel above a SaveCancelPanel and hands
 * itself to a SettingsController. While open, the window is listed in AppUtil.appWindows: it is
 * added in the constructor and removed when the window is disposed.
 */
package com.belvavo.gui.windows;

import com.belvavo.AppUtil;
import com.belvavo.controller.SettingsController;
import com.belvavo.gui.panels.EndPointPanel;
import com.belvavo.gui.panels.SaveCancelPanel;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

import lombok.Getter;

@Getter
public class SettingsWindow extends JDialog {


    /**
     * Built inside initComponents, after both panels exist. It is given this window, whose Lombok
     * getters expose the panels.
     */
    private SettingsController settingsController;
    private EndPointPanel endPointPanel;
    private SaveCancelPanel saveCancelPanel;


    /**
     * Creates new form SettingsWindow
     */
    public SettingsWindow(java.awt.Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        this.setIconImages(AppUtil.images);
        // Registered before the close listener exists. The windowClosed handler added in
        // initComponents takes it back out.
        AppUtil.appWindows.add(this);
        initComponents();
    }


    @SuppressWarnings("unchecked")
    private void initComponents() {
        /*
         * gui components
         */
        endPointPanel = new com.belvavo.gui.panels.EndPointPanel();
        saveCancelPanel = new com.belvavo.gui.panels.SaveCancelPanel();

        /*
         * gui properties
         */
        endPointPanel.setBackground(new Color(204, 204, 204));
        saveCancelPanel.setBackground(new Color(204, 204, 204));
        endPointPanel.setBorder(BorderFactory.createBevelBorder(0));
        saveCancelPanel.setBorder(BorderFactory.createBevelBorder(0));


        // Created only after both panels are constructed and styled, so the window is complete
        // when handed over.
        settingsController = new SettingsController(this);

        /*
         * set listeners
         */
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // windowClosed fires only when the window is disposed. DISPOSE_ON_CLOSE, set just above,
        // makes the close button trigger it, so the window is removed from AppUtil.appWindows.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                AppUtil.appWindows.remove(SettingsWindow.this);
            }
        });
        setResizable(false);

        /*
         * constraints
         */
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The endpoint panel is at least 493 pixels wide by default. The button panel stretches to
        // the same column width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(saveCancelPanel, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(endPointPanel, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(endPointPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(saveCancelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        // Fixes the dialog size from the layout's preferred sizes, since the user cannot resize
        // it.
        pack();
    }
}
