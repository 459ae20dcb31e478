/*
 * Handles the add button of an EndPointPanel by opening an EndPointInfoWindow and, when the user
 * confirms, putting the new endpoint into the panel's table model, where it waits as a pending
 * change.
 */
package com.belvavo.controller;

import com.belvavo.gui.panels.EndPointPanel;
import com.belvavo.gui.windows.EndPointInfoWindow;

import java.awt.EventQueue;

public class TemporaryEndPointController {
    private EndPointPanel endPointPanel;

    public TemporaryEndPointController(EndPointPanel endPointPanel) {
        this.endPointPanel = endPointPanel;
        endPointPanel.onAddEndPoint(e -> {
            // invokeLater defers opening the dialog to the event dispatch thread.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    EndPointInfoWindow dialog = new EndPointInfoWindow(
                            null, endPointPanel.getTopLevelAncestor(),
                            "Ludum Sync-Add EndPoint", true);
                    dialog.setVisible(true);
                    // The result is read once setVisible returns; an unconfirmed dialog adds
                    // nothing.
                    if (dialog.isConfirmed()) {
                        endPointPanel.getEndPointTableModel().add(dialog.getEndPoint());
                    }
                }
            });

        });
    }

    public boolean checkForUncommitedChanges() {
        return endPointPanel.getEndPointTableModel().checkForUncommitedChanges();
    }
}
