/*
 * Wires the settings window's Save and Cancel buttons. Save hands the endpoint table model to
 * EndPointController.saveEndPoints through a SimpleWorker, shows the returned text in a dialog and
 * closes the window. Cancel closes at once when the table model reports no uncommitted changes,
 * and otherwise asks for confirmation first.
 */
package com.belvavo.controller;

import com.belvavo.gui.windows.SettingsWindow;
import com.belvavo.singleton.SingletonRegistry;
import com.belvavo.worker.SimpleWorker;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class SettingsController {
    private EndPointController endPointController;
    private final SettingsWindow settingsWindow;

    public SettingsController(SettingsWindow settingsWindow) {
        endPointController = SingletonRegistry.getInstance(EndPointController.class);
        this.settingsWindow = settingsWindow;
        // Both actions are registered after settingsWindow is assigned, because addSaveAction and
        // addCancelAction read that field.
        addSaveAction(e -> {
            new SimpleWorker<>(() -> endPointController.saveEndPoints(settingsWindow.getEndPointPanel().getEndPointTableModel()), value -> {
                // The window closes after the report whatever the per-item outcomes were.
                JOptionPane.showMessageDialog(settingsWindow, value.getResponse());
                settingsWindow.dispose();
            }).execute();
        });
        addCancelAction(e -> {
            boolean hasUncommitedChanges = settingsWindow.getEndPointPanel().getTemporaryEndPointController().checkForUncommitedChanges();
            if (hasUncommitedChanges) {
                int option = JOptionPane.showConfirmDialog(settingsWindow, "There are unsaved changes.Are you sure you want to quit?", "Confirmation",
                        JOptionPane.YES_NO_OPTION);
                // Choosing No or closing the confirmation dialog leaves the settings window open.
                if (option == JOptionPane.YES_OPTION) {
                    settingsWindow.dispose();
                }
            } else {
                settingsWindow.dispose();
            }
        });
    }

    public void addSaveAction(ActionListener actionListener) {
        settingsWindow.getSaveCancelPanel().onSave(actionListener);
    }

    public void addCancelAction(ActionListener actionListener) {
        settingsWindow.getSaveCancelPanel().onCancel(actionListener);
    }

}
