/*
 * Builds the main window and fills two read-only tables from the watch report and upload report
 * models. It first loads every stored report, then registers as an observer, so later created,
 * updated or deleted reports arrive through onUpdate. That method moves the work onto the Swing
 * event thread before touching the tables. Upload rows are keyed by report id through a list kept
 * parallel to the table rows, so updates refresh a row in place while watch rows are only ever
 * appended. The Settings menu opens a modal configuration window.
 */
package com.belvavo.gui;

import com.belvavo.AppUtil;
import com.belvavo.constants.Constants;
import com.belvavo.events.type.ObserverEvent;
import com.belvavo.gui.windows.SettingsWindow;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.FileWatchReportModel;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.model.entities.FileWatchReport;
import com.belvavo.observers.Observer;
import com.belvavo.singleton.SingletonRegistry;

import java.awt.Color;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lombok.Getter;

/**
 * The main window: a menu that opens the settings window, and two tables with the file watch
 * reports and the file upload reports, kept current as an observer of their models.
 */
@Getter
public class MainFrame extends JFrame implements Observer {

    /**
     * Formats each report's creation time for the Time column, for example 2024-01-05 09:03:07 in
     * the form year-month-day hour:minute:second.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Three columns; the order must match the array built in addFileWatchReport.
     */
    private final DefaultTableModel fileWatchTableModel = new ReadOnlyTableModel("File", "Event", "Time");
    /**
     * Five columns; the value array in putFileUploadReport must keep this order.
     */
    private final DefaultTableModel fileUploadTableModel =
            new ReadOnlyTableModel("File", "EndPoint", "Percentage", "Status", "Time");
    /**
     * The report id of each row of the upload table, in row order.
     */
    private final List<UUID> fileUploadReportIds = new ArrayList<>();

    /**
     * The tables are built before any rows are loaded, and the models' existing reports are loaded
     * before observing, so the window opens with history already shown.
     */
    public MainFrame() {
        super(Constants.APP_NAME);
        this.setIconImages(AppUtil.images);
        AppUtil.appWindows.add(this);
        initComponents();

        // Both models come from the shared registry, so this frame watches the same instances the
        // rest of the program changes.
        FileWatchReportModel fileWatchReportModel = SingletonRegistry.getInstance(FileWatchReportModel.class);
        FileUploadReportModel fileUploadReportModel = SingletonRegistry.getInstance(FileUploadReportModel.class);
        fileWatchReportModel.fetchAll().forEach(this::addFileWatchReport);
        fileUploadReportModel.fetchAll().forEach(this::putFileUploadReport);
        // Registration happens last; from here on, changes reach the tables only through onUpdate.
        fileWatchReportModel.addObserver(this);
        fileUploadReportModel.addObserver(this);
    }

    @Override
    public void onUpdate(List<ObserverEvent> eventList) {
        // Notifications may come on any thread, and Swing table models must be changed on the
        // event dispatch thread, so the whole batch is queued there in list order.
        SwingUtilities.invokeLater(() -> eventList.forEach(event -> {
            Map<String, Object> items = event.getItems();
            // Each event takes only the first branch whose key holds a report of the matching
            // type; an event with none of these keys, or with null values, changes nothing.
            if (items.get("createdFileWatchReport") instanceof FileWatchReport fileWatchReport) {
                addFileWatchReport(fileWatchReport);
            } else if (items.get("createdFileUploadReport") instanceof FileUploadReport fileUploadReport) {
                putFileUploadReport(fileUploadReport);
            } else if (items.get("updatedFileUploadReport") instanceof FileUploadReport fileUploadReport) {
                putFileUploadReport(fileUploadReport);
            } else if (items.get("deletedFileUploadReport") instanceof FileUploadReport fileUploadReport) {
                // The index in the id list equals the table row, because both lists are always
                // added to and removed from together.
                int row = fileUploadReportIds.indexOf(fileUploadReport.getId());
                // A delete for a report that was never shown gives -1 and is ignored.
                if (row >= 0) {
                    // The id and the table row are removed at the same index so the two lists stay
                    // aligned for later lookups.
                    fileUploadReportIds.remove(row);
                    fileUploadTableModel.removeRow(row);
                }
            }
        }));
    }

    /**
     * Watch reports are never looked up again, so each call appends a new row, even for a report
     * already shown.
     */
    private void addFileWatchReport(FileWatchReport report) {
        fileWatchTableModel.addRow(new Object[]{
                report.getFile(), report.getFileEventOp(), TIME_FORMAT.format(report.getCreationTimestamp())});
    }

    /**
     * Adds a row for a new report, or refreshes the row of a known one.
     */
    private void putFileUploadReport(FileUploadReport report) {
        // Values are in the same order as the upload table's columns, so the index used in the
        // update loop doubles as the column index.
        Object[] values = {report.getFile(), report.getEndPointName(), report.getUploadPercentage(),
                report.getFileUploadOp(), TIME_FORMAT.format(report.getCreationTimestamp())};
        // Linear search by id: a known id updates its row, an unknown one is appended together
        // with its id.
        int row = fileUploadReportIds.indexOf(report.getId());
        if (row < 0) {
            fileUploadReportIds.add(report.getId());
            fileUploadTableModel.addRow(values);
        } else {
            // Each cell is set separately, so one refresh fires one table update per column, five
            // in all.
            for (int column = 0; column < values.length; column++) {
                fileUploadTableModel.setValueAt(values[column], row, column);
            }
        }
    }

    /**
     * Creates the menu and the two tables and lays them out; pack and centering run last, once
     * every component is in place.
     */
    private void initComponents() {
        /*
         * gui components
         */
        JMenuBar jMenuBar = new JMenuBar();
        JMenu jMenuSettings = new JMenu("Settings");
        JMenuItem jMenuItemConfigurations = new JMenuItem("Configurations");
        JPanel reportsPanel = new JPanel();
        JLabel jLabelFileWatch = new JLabel("File Watch Reports");
        JLabel jLabelFileUpload = new JLabel("File Upload Reports");
        // Each table shares its model with this frame, so rows added or changed on the model show
        // up at once.
        JScrollPane jScrollPaneFileWatch = new JScrollPane(new JTable(fileWatchTableModel));
        JScrollPane jScrollPaneFileUpload = new JScrollPane(new JTable(fileUploadTableModel));

        /*
         * gui properties
         */
        jMenuSettings.add(jMenuItemConfigurations);
        jMenuBar.add(jMenuSettings);
        setJMenuBar(jMenuBar);
        reportsPanel.setBackground(new Color(204, 204, 204));
        // A raised bevel border around the reports panel.
        reportsPanel.setBorder(BorderFactory.createBevelBorder(0));
        // Closing this window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        /*
         * set listeners
         */
        jMenuItemConfigurations.addActionListener(e ->
                new SettingsWindow(this, Constants.APP_NAME + "-Configurations", true).setVisible(true));

        /*
         * constraints
         */
        final GroupLayout reportsLayout = new GroupLayout(reportsPanel);
        reportsPanel.setLayout(reportsLayout);
        // Horizontally, the labels and scroll panes share one left-aligned column; each table
        // prefers 800 pixels of width and may grow without limit.
        reportsLayout.setHorizontalGroup(
                reportsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(reportsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(reportsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelFileWatch)
                                        .addComponent(jScrollPaneFileWatch, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
                                        .addComponent(jLabelFileUpload)
                                        .addComponent(jScrollPaneFileUpload, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Vertically: label, table, an 18 pixel gap, label, table; each table prefers 220 pixels
        // of height and takes any extra space.
        reportsLayout.setVerticalGroup(
                reportsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(reportsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelFileWatch)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPaneFileWatch, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelFileUpload)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPaneFileUpload, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                                .addContainerGap())
        );

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The reports panel fills the content pane, with the default gaps on each side.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(reportsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(reportsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        // pack sizes the frame from the preferred sizes above, so centering after it uses the
        // final size.
        pack();
        // A null reference component centers the frame on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * A table model whose cells the user cannot edit.
     */
    private static class ReadOnlyTableModel extends DefaultTableModel {

        ReadOnlyTableModel(String... columnNames) {
            // Starts with the given column headers and zero rows.
            super(columnNames, 0);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is refused, so rows change only through the model calls made in this
            // frame.
            return false;
        }
    }
}
