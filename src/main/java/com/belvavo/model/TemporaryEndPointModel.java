/*
 * Swing table model over a working copy of the endpoints, seeded from EndPointModel.fetchAll.
 * Alongside it, three lists record which rows were added, modified or deleted since then. add,
 * update and delete change the working list and the matching change list, then schedule the table
 * event on the event dispatch thread with SwingUtilities.invokeLater. Nothing here writes back to
 * EndPointModel; the lists are exposed through getters, and checkForUncommitedChanges reports
 * whether any of them is non-empty.
 */
package com.belvavo.model;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.singleton.SingletonRegistry;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import lombok.Getter;

@Getter
public class TemporaryEndPointModel extends AbstractTableModel {


    /**
     * Six columns are named, but getColumnClass and getValueAt handle only indexes 0 to 4.
     * "Actions" (index 5) yields null from both and is the only editable column.
     */
    private final String[] columnNames = new String[]{
            "Name", "Url", "Directory", "File Age Filter Value", "Active", "Actions"
    };

    private final List<EndPoint> temporaryEndPointList;
    private final List<EndPoint> addedEndPointList;
    private final List<EndPoint> modifiedEndPointList;
    private final List<EndPoint> deletedEndPointList;

    public TemporaryEndPointModel() {
        this.addedEndPointList = new ArrayList<>();
        this.modifiedEndPointList = new ArrayList<>();
        this.deletedEndPointList = new ArrayList<>();
        // fetchAll builds a fresh ArrayList, so adding and removing rows here does not touch
        // EndPointModel's store.
        this.temporaryEndPointList = SingletonRegistry.getInstance(EndPointModel.class).fetchAll();
    }

    public EndPoint getAtIndex(int index) {
        return this.temporaryEndPointList.get(index);
    }

    @Override
    public String getColumnName(int index) {
        return columnNames[index];
    }

    @Override
    public Class<?> getColumnClass(int index) {

        Class c;
        switch (index) {
            case 0:
                c = String.class;
                break;
            case 1:
                c = URL.class;
                break;
            case 2:
                c = Path.class;
                break;
            case 3:
                c = Integer.class;
                break;
            case 4: {
                c = EndPointStatus.class;
            }
            break;
            default:
                c = null;

        }

        return c;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return this.temporaryEndPointList.size();
    }

    /**
     * rowIndex is passed straight to List.get, so an index outside the list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        Object returnObject;
        EndPoint endPoint = this.temporaryEndPointList.get(rowIndex);
        switch (columnIndex) {

            case 0: {
                returnObject = endPoint.getName();
            }
            break;
            case 1: {
                returnObject = endPoint.getUrl();
            }
            break;
            case 2: {
                returnObject = endPoint.getMonitoredDirectory();
            }
            break;
            case 3: {
                returnObject = endPoint.getFileAgeFilterValue();
            }
            break;
            case 4: {
                returnObject = endPoint.getEndPointStatus();
            }
            break;
            default:
                returnObject = null;
                break;
        }
        return returnObject;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Only the "Actions" column is editable
        return columnIndex == 5;
    }

    /**
     * The same addCopy instance goes into both lists, so a later delete of this row can find it in
     * addedEndPointList.
     */
    public void add(EndPoint endPoint) {
        EndPoint addCopy = new EndPoint(endPoint);
        this.temporaryEndPointList.add(addCopy);
        this.addedEndPointList.add(addCopy);
        SwingUtilities.invokeLater(() -> {
            this.fireTableRowsInserted(this.getRowCount() - 1, this.getRowCount() - 1);
        });

    }

    /**
     * Example: a row added in this session and then deleted is removed from addedEndPointList and
     * never enters deletedEndPointList, leaving no pending change. A row loaded at construction
     * instead loses any pending modification and is recorded once as deleted.
     */
    public void delete(int index) {

        if (index < 0 || index >= this.temporaryEndPointList.size()) {
            return;
        }
        EndPoint toBeDeleted = this.temporaryEndPointList.get(index);

        // Pending edits go with the row. Uncommitted additions are simply dropped; persisted ones
        // are marked for deletion
        this.modifiedEndPointList.remove(toBeDeleted);
        if (!this.addedEndPointList.remove(toBeDeleted)) {
            if (!this.deletedEndPointList.contains(toBeDeleted)) {
                this.deletedEndPointList.add(toBeDeleted);
            }
        }

        // The row is removed by index only after toBeDeleted was read and the change lists were
        // updated.
        this.temporaryEndPointList.remove(index);

        SwingUtilities.invokeLater(() -> {
            this.fireTableRowsDeleted(index, index);
        });

    }

    /**
     * Returns true when at least one of the three change lists holds an entry.
     */
    public boolean checkForUncommitedChanges() {
        return !(addedEndPointList.isEmpty() && modifiedEndPointList.isEmpty() && deletedEndPointList.isEmpty());
    }

    /**
     * The fields are copied onto the existing instance rather than replacing it, so the row keeps
     * its id. The same object in addedEndPointList also sees the edits. An added row that is then
     * edited therefore sits in both the added and the modified list.
     */
    public void update(int index, EndPoint endPoint) {

        if (index < 0 || index >= this.temporaryEndPointList.size()) {
            return;
        }

        EndPoint existing = this.temporaryEndPointList.get(index);

        existing.setName(endPoint.getName());
        existing.setUrl(endPoint.getUrl());
        existing.setMonitoredDirectory(endPoint.getMonitoredDirectory());
        existing.setFileAgeFilterValue(endPoint.getFileAgeFilterValue());
        existing.setEndPointStatus(endPoint.getEndPointStatus());

        if (!this.modifiedEndPointList.contains(existing)) {
            this.modifiedEndPointList.add(existing);
        }
        // The update event is fired on the event dispatch thread, matching add and delete.
        SwingUtilities.invokeLater(() -> {
            this.fireTableRowsUpdated(index, index);
        });


    }

}
