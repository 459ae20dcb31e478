/*
 * A modal-capable form for creating a new EndPoint or editing an existing one, with fields for
 * name, URL, monitored directory, file age filter value and active status. The constructor stores
 * the entity, then initComponents builds the widgets, fills them through setEndPointInput and
 * wires the buttons. Save runs putValues, which checks every field, reports all problems in one
 * error dialog and commits only when all of them pass. After the dialog closes, callers read
 * isConfirmed and endPoint through the Lombok getters to learn whether anything was saved and
 * which entity holds the result.
 */
package com.belvavo.gui.windows;

import com.belvavo.AppUtil;
import com.belvavo.constants.Constants;
import com.belvavo.enums.EndPointStatus;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.types.FileAgeValue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.border.SoftBevelBorder;

import lombok.Getter;

@Getter
public class EndPointInfoWindow extends JDialog {
    /**
     * Null on entry means create mode; after a successful Save it holds either the edited instance
     * or a newly built EndPoint.
     */
    private EndPoint endPoint;
    /**
     * Set to true only by the Save listener, after putValues succeeds. Cancel, or closing the
     * window, leaves it false, so callers can tell a save from an abandoned dialog.
     */
    private boolean isConfirmed = false;
    private JButton jButtonSave;
    private JButton jButtonBrowse;


    private JButton jButtonCancel;

    private JLabel jLabelName;
    private JLabel jLabelUrl;
    private JLabel jLabelDirectory;
    private JLabel jLabelFileAgeValue;
    private JLabel jLabelToggle;
    private JLabel jLabelUrlInfo;
    private JLabel jLabelFileAgeValueInfo;


    private JTextField jTextFieldDirectory;
    private JTextField jTextFieldFileAgeValue;
    private JTextField jTextFieldName;
    private JTextField jTextFieldUrl;
    private JToggleButton jToggleButtonActive;
    private JPanel saveCancelPanel;
    private JPanel infoPanel;


    /**
     * The parent is cast to JDialog, so any other Container type throws ClassCastException here; a
     * null parent passes the cast.
     */
    public EndPointInfoWindow(EndPoint endPoint, Container parent, String title, boolean modal) {
        super((JDialog) parent, title, modal);
        this.setIconImages(AppUtil.images);
        // Assigned before initComponents because setEndPointInput, called from there, reads this
        // field to pick edit or create mode.
        this.endPoint = endPoint;
        initComponents();
    }


    /**
     * Sets only static captions. The toggle's On/Off text is set separately by setEndPointInput
     * and the toggle listener.
     */
    private void setElementText() {
        jLabelName.setText("Name:");
        jLabelUrl.setText("Url:");
        jLabelDirectory.setText("Directory:");
        jLabelFileAgeValue.setText("File Age Filter Value:");
        jLabelToggle.setText("Active:");
        jButtonCancel.setText("Cancel");
        jButtonBrowse.setText("Browse");
        jButtonSave.setText("Save");


    }

    /**
     * In edit mode, copies the entity into the fields and derives the toggle state from its
     * status: ACTIVE gives selected and "On", anything else gives unselected and "Off". In create
     * mode, fields start empty except the age value, which gets the default constant, and the
     * toggle starts On.
     */
    private void setEndPointInput() {
        if (endPoint != null) {
            jTextFieldName.setText(endPoint.getName());
            jTextFieldUrl.setText(endPoint.getUrl().toString());
            jTextFieldDirectory.setText(endPoint.getMonitoredDirectory().toString());
            jTextFieldFileAgeValue.setText(String.valueOf(endPoint.getFileAgeFilterValue()));
            if (endPoint.getEndPointStatus() == EndPointStatus.ACTIVE) {
                jToggleButtonActive.setText("On");
                jToggleButtonActive.setSelected(true);
            } else {
                jToggleButtonActive.setText("Off");
                jToggleButtonActive.setSelected(false);
            }
        } else {
            jTextFieldName.setText("");
            jTextFieldUrl.setText("");
            jTextFieldDirectory.setText("");
            // The default is written as text because putValues parses this field back with
            // Integer.parseInt.
            jTextFieldFileAgeValue.setText(String.valueOf(Constants.FILE_DAY_FILTER_DEFAULT_VALUE));
            jToggleButtonActive.setSelected(true);
            jToggleButtonActive.setText("On");
        }


    }

    //return true if EndPoint is created or modified
    //return false if errors found
    private boolean putValues() {
        // Every check runs even after one fails, so the error dialog lists all problems together.
        // For example, an empty name and the URL "abc" append two lines to message, flag is false,
        // and no value reaches the entity.
        boolean successfull = true;
        StringBuilder message = new StringBuilder();
        String name = jTextFieldName.getText();
        if (name.isEmpty()) {
            successfull = false;
            message.append("Bad EndPoint name:" + "Name could not be empty" + "\n");
        }
        // Stays null when the URL is malformed; it is only used when successfull is still true, so
        // a null never reaches the entity.
        URL url = null;
        try {
            url = new URL(jTextFieldUrl.getText());
        } catch (MalformedURLException exception) {
            successfull = false;
            message.append("Bad EndPoint url:" + exception.getMessage() + "\n");
        }
        Path monitoredDirectory = null;
        String monitoredDirectoryString = jTextFieldDirectory.getText();
        // Checked before Paths.get because an empty string produces an empty Path rather than an
        // InvalidPathException, so it would otherwise pass.
        if (monitoredDirectoryString.isEmpty()) {
            successfull = false;
            message.append("Bad EndPoint directory:" + "Directory could not be empty" + "\n");
        } else {
            try {
                monitoredDirectory = Paths.get(monitoredDirectoryString);
            } catch (InvalidPathException exception) {
                successfull = false;
                message.append("Bad EndPoint directory:" + exception.getMessage() + "\n");
            }
        }

        FileAgeValue fileAgeValue = null;
        try {
            // Catching IllegalArgumentException also covers NumberFormatException from parseInt,
            // for example for empty or non-numeric text. It also covers any
            // IllegalArgumentException thrown by the FileAgeValue constructor.
            final int fileAgeFilterValue = Integer.parseInt(jTextFieldFileAgeValue.getText());
            fileAgeValue = new FileAgeValue(fileAgeFilterValue);
        } catch (IllegalArgumentException exception) {
            successfull = false;
            message.append("Bad File Age Filter Value:" + exception.getMessage() + "\n");
        }
        // The status comes straight from the toggle and cannot fail, so it never adds to the error
        // message.
        EndPointStatus endPointStatus;
        if (jToggleButtonActive.isSelected()) {
            endPointStatus = EndPointStatus.ACTIVE;
        } else {
            endPointStatus = EndPointStatus.INACTIVE;
        }
        // Commits all fields only together. An existing entity is mutated in place, so a failed
        // Save never leaves it half-updated; otherwise a new EndPoint replaces the null field.
        if (successfull) {
            if (endPoint != null) {
                endPoint.setName(name);
                endPoint.setUrl(url);
                endPoint.setMonitoredDirectory(monitoredDirectory);
                endPoint.setFileAgeFilterValue(fileAgeValue);
                endPoint.setEndPointStatus(endPointStatus);
            } else {
                endPoint = new EndPoint(name, url, monitoredDirectory, fileAgeValue, endPointStatus);
            }
            return true;
        } else {
            // Returns false without disposing, so the dialog stays open with the user's input
            // intact for correction.
            JOptionPane.showMessageDialog(this, message, "Bad input values", JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }


    /**
     * Order matters here: widgets are created first, then texts and values are set, then listeners
     * are attached, then layouts are built, and pack runs last so it can size the dialog from the
     * finished layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        /*
         * gui components
         */

        infoPanel = new JPanel();
        jTextFieldName = new JTextField();
        jLabelName = new JLabel();
        jLabelUrl = new JLabel();
        jTextFieldUrl = new JTextField();
        jLabelDirectory = new JLabel();
        jTextFieldDirectory = new JTextField();
        jLabelFileAgeValue = new JLabel();
        jTextFieldFileAgeValue = new JTextField();
        jLabelToggle = new JLabel();
        jToggleButtonActive = new JToggleButton();
        jButtonBrowse = new JButton();
        saveCancelPanel = new JPanel();
        jButtonSave = new JButton();
        jButtonCancel = new JButton();

        /*
         * gui properties
         */
        jTextFieldDirectory.setFocusable(false);
        jTextFieldDirectory.setCursor(java.awt.Cursor.getDefaultCursor());
        // This label is only a hint. The range it mentions is not checked in putValues, apart from
        // whatever FileAgeValue itself enforces.
        jLabelFileAgeValueInfo = new JLabel("<html>*The value represents the number of days. If a file is older than this<br> value, it will not be uploaded. Valid value range:1-7300.</html>");
        jLabelFileAgeValueInfo.setFont(new Font("Segoe UI", Font.PLAIN, 10));
        jLabelUrlInfo = new JLabel("<html><a href=''>*Find your URL here</a></html>");
        jLabelUrlInfo.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        jLabelUrlInfo.setFont(new Font("Segoe UI", Font.PLAIN, 10));
        // Clicking the hint opens a fixed page in the system browser. Any failure, such as Desktop
        // being unsupported on the platform, is caught and only printed, so the dialog keeps
        // working.
        jLabelUrlInfo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("https://app.vendor.example/settings/integrations"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        setResizable(false);

        /*
         * set texts
         */
        setElementText();
        // Runs after all widgets exist, because it writes into the text fields and the toggle.
        setEndPointInput();

        /*
         * set listeners
         */

        jButtonCancel.addActionListener(e -> {
            // Closes without touching endPoint or isConfirmed, so an edit in progress is discarded
            // and callers see false.
            dispose();
        });
        // Keeps the toggle's caption in step with its selection, using the same On/Off rule as
        // setEndPointInput.
        jToggleButtonActive.addActionListener((event) -> {
            if (jToggleButtonActive.isSelected()) {
                jToggleButtonActive.setText("On");
            } else {
                jToggleButtonActive.setText("Off");
            }
        });
        jButtonSave.addActionListener(e -> {

            // Only a successful putValues confirms and closes. On failure the error dialog has
            // already been shown and this window stays open.
            if (putValues()) {
                isConfirmed = true;
                dispose();
            }

        });
        jButtonBrowse.addActionListener(e -> {
            // The chooser is limited to directories and has no all-files filter, so only a folder
            // can be approved.
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle("Select a folder");
            chooser.setAcceptAllFileFilterUsed(false);

            int result = chooser.showOpenDialog(EndPointInfoWindow.this);
            // Any result other than approval, such as cancel or error, leaves the directory field
            // unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                Path selectedFolder = chooser.getSelectedFile().toPath();
                // Stores the absolute form so putValues later receives a full path string rather
                // than a relative one.
                jTextFieldDirectory.setText(selectedFolder.toAbsolutePath().toString());
            }

        });

        /*
         * constraints
         */


        //button panel
        saveCancelPanel.setBackground(new Color(204, 204, 204));
        saveCancelPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

        infoPanel.setBackground(new Color(204, 204, 204));
        infoPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

        // In the horizontal group, all four text fields and the age hint are fixed at 315 pixels
        // wide, while labels and buttons keep their natural widths, all left-aligned in one
        // column.
        final GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);

        infoPanelLayout.setHorizontalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jLabelName)
                                                .addComponent(jLabelUrl)
                                                .addComponent(jLabelFileAgeValue)
                                                .addComponent(jTextFieldName, 315, 315, 315)
                                                .addComponent(jTextFieldUrl, 315, 315, 315)
                                                .addComponent(jLabelDirectory)
                                                .addComponent(jTextFieldFileAgeValue, 315, 315, 315)
                                                .addComponent(jTextFieldDirectory, 315, 315, 315))
                                        .addComponent(jLabelUrlInfo)
                                        .addComponent(jButtonBrowse)
                                        .addComponent(jLabelToggle)
                                        .addComponent(jLabelFileAgeValueInfo, 315, 315, 315)
                                        .addComponent(jToggleButtonActive, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // In the vertical group, each label sits directly above its input, with the URL hint, the
        // Browse button and the age hint below their fields, and 18-pixel gaps between groups.
        infoPanelLayout.setVerticalGroup(
                infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelName)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelUrl)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldUrl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(3, 3, 3)
                                .addComponent(jLabelUrlInfo)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelDirectory)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonBrowse, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelFileAgeValue)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldFileAgeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelFileAgeValueInfo)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelToggle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jToggleButtonActive, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The Save and Cancel buttons are each 80 by 30 pixels, placed in one row after a 91-pixel
        // left gap and aligned on their baselines.
        final GroupLayout saveCancelPanelLayout = new GroupLayout(saveCancelPanel);
        saveCancelPanel.setLayout(saveCancelPanelLayout);

        saveCancelPanelLayout.setHorizontalGroup(
                saveCancelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(saveCancelPanelLayout.createSequentialGroup()
                                .addGap(91, 91, 91)
                                .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(78, Short.MAX_VALUE))
        );
        saveCancelPanelLayout.setVerticalGroup(
                saveCancelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(saveCancelPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(saveCancelPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );


        /*
         * set containers
         */

        final GroupLayout layout = new GroupLayout(getContentPane());
        // The info panel sits above the button panel. Both share one column whose width follows
        // the wider panel, the info panel.
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(saveCancelPanel, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(saveCancelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        // Sizes the dialog to the preferred layout, which matters because setResizable(false)
        // stops the user from resizing it later.
        pack();
    }
}
