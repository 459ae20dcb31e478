/*
 * Drives the Swing windows of the running program from the test thread. Lookups run on the event
 * thread through onEdt, while clicks are queued with invokeLater, because a click may open a modal
 * dialog that would block a waiting caller. The test then polls with waitUntil for the window it
 * expects. The tests cover startup with hidden windows and a focus request over a loopback socket,
 * the main window's report tables following model changes, and the settings window's add, edit,
 * delete, cancel and save flow.
 */
package com.belvavo;

import static com.belvavo.TestApp.endPoint;
import static com.belvavo.TestApp.onEdt;
import static com.belvavo.TestApp.rowsInDb;
import static com.belvavo.TestApp.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvavo.constants.Constants;
import com.belvavo.enums.EndPointStatus;
import com.belvavo.enums.FileEventOp;
import com.belvavo.enums.FileUploadOp;
import com.belvavo.gui.panels.EndPointPanel;
import com.belvavo.gui.windows.EndPointInfoWindow;
import com.belvavo.gui.windows.SettingsWindow;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.FileWatchReportModel;
import com.belvavo.model.TemporaryEndPointModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.model.entities.FileWatchReport;
import com.belvavo.repository.DBFileUploadReportRepository;
import com.belvavo.singleton.SingletonRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsTest {

    @TempDir
    Path folder;

    @BeforeAll
    static void startApp() throws Exception {
        TestApp.start();
    }

    /**
     * Only windows that are currently showing count, and the list is read on the event thread.
     */
    private static Optional<Window> showing(Predicate<Window> match) {
        return onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).filter(match).findFirst());
    }

    /**
     * Looks again after the wait, so a window that closes in between makes orElseThrow fail.
     */
    private static Window waitForShowing(Predicate<Window> match) throws InterruptedException {
        waitUntil(() -> showing(match).isPresent());
        return showing(match).orElseThrow();
    }

    /**
     * True for a dialog whose JOptionPane message text contains the given text.
     */
    private static boolean isMessage(Window window, String text) {
        return window instanceof JDialog && find(window, JOptionPane.class, pane -> pane.getMessage().toString().contains(text)) != null;
    }

    /**
     * Depth-first search through nested containers. It returns the first match in component order,
     * or null.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> match) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && match.test(type.cast(component))) {
                return type.cast(component);
            }
            // When a child holds a match, the search runs again to return it.
            if (component instanceof Container child && find(child, type, match) != null) {
                return find(child, type, match);
            }
        }
        return null;
    }

    /**
     * A missing button leaves null, and the method reference then throws NullPointerException
     * before anything is queued.
     */
    private static void click(Container container, String text) {
        AbstractButton button = onEdt(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())));
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void clickRowAction(EndPointPanel panel, int row, String action) {
        // Editing column 5 makes the table create its editor component, whose buttons are then
        // searched and clicked.
        JTable table = panel.getJTableEndPoints();
        Container editor = onEdt(() -> {
            table.editCellAt(row, 5);
            return (Container) table.getEditorComponent();
        });
        click(editor, action);
    }

    @Test
    void startupKeepsWindowsHiddenUntilASecondStartAsksForFocus() throws Exception {
        SettingsWindow settingsWindow = onEdt(() -> AppUtil.appWindows.stream()
                .filter(SettingsWindow.class::isInstance).map(SettingsWindow.class::cast).findFirst().orElseThrow());
        // --startup keeps both the main frame and the settings window hidden.
        assertFalse(onEdt(() -> AppUtil.mainFrame.isVisible() || settingsWindow.isVisible()));
        assertEquals(Constants.APP_NAME + "-Configurations", settingsWindow.getTitle());

        // A FOCUS line sent to port 34567 on loopback must bring up both windows.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 34567); OutputStream out = socket.getOutputStream()) {
            out.write("FOCUS\n".getBytes());
        }

        waitUntil(() -> onEdt(() -> AppUtil.mainFrame.isShowing() && settingsWindow.isShowing()));
        assertEquals(Constants.APP_NAME, AppUtil.mainFrame.getTitle());
        // Disposing the window must also remove it from appWindows.
        SwingUtilities.invokeLater(settingsWindow::dispose);
        waitUntil(() -> onEdt(() -> !AppUtil.appWindows.contains(settingsWindow)));
    }

    @Test
    void mainWindowShowsWatchAndUploadReportsAsTheyChange() throws Exception {
        DefaultTableModel watchTable = AppUtil.mainFrame.getFileWatchTableModel();
        DefaultTableModel uploadTable = AppUtil.mainFrame.getFileUploadTableModel();
        Path file = folder.resolve("shown.peach-data");
        // A report added to the model appears as the table's last row, with the file in column 0
        // and the operation in column 1.
        SingletonRegistry.getInstance(FileWatchReportModel.class).add(new FileWatchReport(file, FileEventOp.CREATED));
        waitUntil(() -> onEdt(() -> watchTable.getRowCount() > 0
                && file.equals(watchTable.getValueAt(watchTable.getRowCount() - 1, 0))
                && FileEventOp.CREATED == watchTable.getValueAt(watchTable.getRowCount() - 1, 1)));

        FileUploadReportModel uploadReports = SingletonRegistry.getInstance(FileUploadReportModel.class);
        // An upload report for an endpoint that is never saved.
        FileUploadReport report = new FileUploadReport(endPoint("http://127.0.0.1:9/shown", folder, 30, EndPointStatus.ACTIVE), file);
        uploadReports.add(report);
        waitUntil(() -> onEdt(() -> uploadTable.getRowCount() > 0
                && file.equals(uploadTable.getValueAt(uploadTable.getRowCount() - 1, 0))));
        // The row index is kept so the same row is checked across the updates.
        int row = onEdt(() -> uploadTable.getRowCount() - 1);
        report.setUploadPercentage(52);
        uploadReports.update(report);
        // Column 2 follows the percentage and column 3 the operation.
        waitUntil(() -> onEdt(() -> Integer.valueOf(52).equals(uploadTable.getValueAt(row, 2))));
        report.setFileUploadOp(FileUploadOp.FAILED);
        uploadReports.update(report);
        // The FAILED update keeps the stored percentage at 52.
        assertEquals(52, SingletonRegistry.getInstance(DBFileUploadReportRepository.class).findById(report.getId()).orElseThrow().getUploadPercentage());
        report.setUploadPercentage(100);
        report.setFileUploadOp(FileUploadOp.SUCCESSFUL);
        uploadReports.update(report);
        waitUntil(() -> onEdt(() -> FileUploadOp.SUCCESSFUL == uploadTable.getValueAt(row, 3)));
        // Three updates leave one database row for the id.
        assertEquals(1, rowsInDb("SELECT COUNT(*) FROM FileUploadReport WHERE id = ?", report.getId().toString()));

        int rows = onEdt(uploadTable::getRowCount);
        // Delete removes the table row, the database row and the model's entry.
        uploadReports.delete(report.getId());
        waitUntil(() -> onEdt(() -> uploadTable.getRowCount() == rows - 1));
        assertEquals(0, rowsInDb("SELECT COUNT(*) FROM FileUploadReport WHERE id = ?", report.getId().toString()));
        assertEquals(null, uploadReports.fetchById(report.getId()));
    }

    @Test
    void settingsWindowAddsEditsDeletesAndSavesEndPoints() throws Exception {
        // A separate settings window is built on the event thread for this test.
        SettingsWindow settingsWindow = onEdt(() -> new SettingsWindow(AppUtil.mainFrame, Constants.APP_NAME + "-Configurations", true));
        EndPointPanel panel = settingsWindow.getEndPointPanel();
        TemporaryEndPointModel model = panel.getEndPointTableModel();
        int rows = model.getRowCount();
        String name = "window-" + System.nanoTime();

        click(panel, "Add EndPoint");
        EndPointInfoWindow addDialog = (EndPointInfoWindow) waitForShowing(w -> w instanceof EndPointInfoWindow);
        assertEquals(Constants.APP_NAME + "-Add EndPoint", addDialog.getTitle());
        onEdt(() -> {
            // Only the age is set, to 0, which is below the allowed range.
            addDialog.getJTextFieldFileAgeValue().setText("0");
            return null;
        });
        click(addDialog, "Save");
        // The message must name all four bad fields, and the add dialog must stay open after the
        // message is dismissed.
        Window badInput = waitForShowing(w -> isMessage(w, "Bad EndPoint name"));
        String message = onEdt(() -> find((Container) badInput, JOptionPane.class, p -> true).getMessage().toString());
        assertEquals("Bad input values", ((JDialog) badInput).getTitle());
        assertTrue(message.contains("Bad EndPoint url") && message.contains("Bad EndPoint directory")
                && message.contains("Bad File Age Filter Value"), message);
        SwingUtilities.invokeLater(badInput::dispose);
        waitUntil(() -> !badInput.isShowing());
        assertTrue(onEdt(addDialog::isShowing));

        // Valid values: a unique name and url, the temporary folder and 30 days.
        onEdt(() -> {
            addDialog.getJTextFieldName().setText(name);
            addDialog.getJTextFieldUrl().setText("http://127.0.0.1:9/" + name);
            addDialog.getJTextFieldDirectory().setText(folder.toString());
            addDialog.getJTextFieldFileAgeValue().setText("30");
            return null;
        });
        click(addDialog, "Save");
        // The new endpoint appears as the model's last row.
        waitUntil(() -> model.getRowCount() == rows + 1);
        assertEquals(name, model.getValueAt(rows, 0));

        // Renaming through the row's Edit button changes the same row.
        clickRowAction(panel, rows, "Edit");
        EndPointInfoWindow editDialog = (EndPointInfoWindow) waitForShowing(w -> w instanceof EndPointInfoWindow);
        assertEquals(Constants.APP_NAME + "-Edit EndPoint", editDialog.getTitle());
        onEdt(() -> {
            editDialog.getJTextFieldName().setText(name + "-edited");
            return null;
        });
        click(editDialog, "Save");
        waitUntil(() -> (name + "-edited").equals(model.getValueAt(rows, 0)));

        // A second endpoint is added straight to the model and then deleted through its row's
        // Delete button, so it must never reach the database.
        model.add(endPoint("http://127.0.0.1:9/" + name + "-deleted", folder, 30, EndPointStatus.ACTIVE));
        waitUntil(() -> onEdt(() -> panel.getJTableEndPoints().getRowCount() == rows + 2));
        onEdt(() -> {
            model.update(rows + 1, new EndPoint(model.getAtIndex(rows + 1)));
            return null;
        });
        clickRowAction(panel, rows + 1, "Delete");
        waitUntil(() -> model.getRowCount() == rows + 1);

        // Cancel with unsaved changes asks for confirmation, and answering No keeps the settings
        // window open.
        click(settingsWindow, "Cancel");
        Window confirmation = waitForShowing(w -> isMessage(w, "There are unsaved changes"));
        click((Container) confirmation, "No");
        waitUntil(() -> !confirmation.isShowing());
        assertTrue(onEdt(settingsWindow::isDisplayable));

        // Save reports the added endpoint under its edited name and closes the window once the
        // report is dismissed. Only that endpoint is stored.
        click(settingsWindow, "Save");
        Window report = waitForShowing(w -> isMessage(w, "Successfully added EndPoint " + name + "-edited."));
        SwingUtilities.invokeLater(report::dispose);
        waitUntil(() -> onEdt(() -> !settingsWindow.isDisplayable()));
        assertEquals(1, rowsInDb("SELECT COUNT(*) FROM EndPoint WHERE name = ?", name + "-edited"));
        assertEquals(0, rowsInDb("SELECT COUNT(*) FROM EndPoint WHERE url = ?", "http://127.0.0.1:9/" + name + "-deleted"));
    }
}
