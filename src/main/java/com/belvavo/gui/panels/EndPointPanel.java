/*
 * Shows the endpoints being edited in a table whose model is owned by this panel, together with an
 * Add button whose action callers supply. The last column uses one cell class both to draw Edit
 * and Delete buttons and to make them clickable. Edit opens a modal dialog on an endpoint built
 * from the row and writes it back only if the dialog was confirmed. Delete removes the row from
 * the model. A controller receives this panel once its components exist.
 */
package com.belvavo.gui.panels;

import com.belvavo.constants.Constants;
import com.belvavo.controller.TemporaryEndPointController;
import com.belvavo.gui.windows.EndPointInfoWindow;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.TemporaryEndPointModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import lombok.Getter;

/**
 * Table of the endpoints being edited in the settings window, with an add button and, on each
 * row, Edit and Delete buttons.
 */
@Getter
public class EndPointPanel extends JPanel {

    /**
     * Serves as the table's model and as the store for the edited endpoints; Edit and Delete work
     * on it by row index.
     */
    private final TemporaryEndPointModel endPointTableModel;
    private JTable jTableEndPoints;
    private JButton jButtonAdd;
    private final TemporaryEndPointController temporaryEndPointController;

    /**
     * The model must exist before initComponents builds the table on it, and the controller is
     * created last so it is handed a panel whose table and button already exist.
     */
    public EndPointPanel() {
        endPointTableModel = new TemporaryEndPointModel();
        initComponents();
        temporaryEndPointController = new TemporaryEndPointController(this);
    }

    /**
     * Each call adds one more listener to the Add button; this panel does nothing on Add by
     * itself.
     */
    public void onAddEndPoint(ActionListener actionListener) {
        jButtonAdd.addActionListener(actionListener);
    }

    /**
     * The dialog is modal, so setVisible returns only after it closes; the model changes only when
     * the dialog reports a confirmation, and a cancel leaves the row as it was.
     */
    private void editEndPoint(int row) {
        EndPointInfoWindow dialog = new EndPointInfoWindow(
                new EndPoint(endPointTableModel.getAtIndex(row)), getTopLevelAncestor(),
                Constants.APP_NAME + "-Edit EndPoint", true);
        dialog.setVisible(true);
        if (dialog.isConfirmed()) {
            endPointTableModel.update(row, dialog.getEndPoint());
        }
    }

    private void initComponents() {
        /*
         * gui components
         */
        jTableEndPoints = new JTable(endPointTableModel);
        jButtonAdd = new JButton("Add EndPoint");
        JScrollPane jScrollPaneEndPoints = new JScrollPane(jTableEndPoints);

        /*
         * gui properties
         */
        jTableEndPoints.setRowHeight(34);
        // Column index 5 is the actions column; if the model's columns change, this index must
        // change with them.
        TableColumn actionsColumn = jTableEndPoints.getColumnModel().getColumn(5);
        // Separate instances draw and edit the column: the drawn buttons only paint, and clicks
        // reach the editor's panel once the cell starts editing, which Swing allows only if the
        // model reports the cell editable.
        actionsColumn.setCellRenderer(new ActionsCell());
        actionsColumn.setCellEditor(new ActionsCell());
        // The minimum width keeps both buttons visible when the table is narrowed.
        actionsColumn.setMinWidth(150);

        /*
         * constraints
         */
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The table prefers 760 pixels of width and may grow; the button keeps its own width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPaneEndPoints, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                                        .addComponent(jButtonAdd))
                                .addContainerGap())
        );
        // The button is fixed at 30 pixels high and the table at 250, with neither growing
        // vertically.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jButtonAdd, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPaneEndPoints, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
    }

    /**
     * Renders and edits the "Actions" column: Edit opens the endpoint dialog on the row, Delete
     * removes the row.
     */
    private class ActionsCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

        /**
         * One panel of centered buttons, 5 pixels apart horizontally and 2 pixels vertically.
         */
        private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
        /**
         * The row whose cell is being edited, recorded when editing starts and read by both button
         * listeners.
         */
        private int row;

        ActionsCell() {
            JButton jButtonEdit = new JButton("Edit");
            JButton jButtonDelete = new JButton("Delete");
            jButtonEdit.addActionListener(e -> {
                // Editing is stopped before the row is opened or changed, so the table no longer
                // holds an editor on a row that is about to change.
                stopCellEditing();
                editEndPoint(row);
            });
            jButtonDelete.addActionListener(e -> {
                // Stopping first matters here: the table drops its editor before the row
                // disappears from the model.
                stopCellEditing();
                endPointTableModel.delete(row);
            });
            buttons.add(jButtonEdit);
            buttons.add(jButtonDelete);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // The same panel is returned for every row, since drawing needs no per-row state.
            return buttons;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                     int row, int column) {
            // Remembers which row the clicked buttons belong to before handing back the panel.
            this.row = row;
            return buttons;
        }

        @Override
        public Object getCellEditorValue() {
            // The cell holds no data; when editing stops, JTable passes this null to the model's
            // setValueAt for the actions column.
            return null;
        }
    }
}
