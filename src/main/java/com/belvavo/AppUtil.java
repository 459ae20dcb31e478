/*
 * Holds static GUI state shared across the application and the startup helpers that fill it.
 * SetInfo reads the launch arguments and loads the icon images, and setLookAndFeel picks Nimbus.
 * addFilters registers one watcher filter that accepts files by extension and three endpoint
 * filters, each returning true to accept a file. The endpoint filters reject files older than the
 * endpoint's age limit, files already uploaded and not modified since, and files for endpoints
 * that are not active.
 */
package com.belvavo;

import com.belvavo.constants.Constants;
import com.belvavo.enums.EndPointStatus;
import com.belvavo.filter.FilterUtil;
import com.belvavo.filter.FilterUtilHelper;
import com.belvavo.gui.MainFrame;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.singleton.SingletonRegistry;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUtil {

  private static Logger logger = LoggerFactory.getLogger(AppUtil.class);
  /**
   * The windows that showAllWindows makes visible on a FOCUS request.
   */
  public static List<Window> appWindows = new ArrayList<>();
  /**
   * True when the --startup argument was given; the main frame and settings dialog then stay
   * hidden.
   */
  public static boolean isStartup = false;
  public static MainFrame mainFrame;
  public static ArrayList<Image> images = new ArrayList<>();

  /**
   * Matching is exact and case-sensitive, and any position in the array counts.
   */
  private static void SetInputArgsInfo(String[] args) {
    for (String a : args) {
      if (a.equals("--startup")) {
        isStartup = true;
      }
    }
  }

  /**
   * Queued onto the EDT because the FOCUS listener calls it from its own thread.
   */
  public static void showAllWindows() {
    SwingUtilities.invokeLater(() ->
      appWindows.forEach(window -> window.setVisible(true))
    );
  }

  /**
   * Loads the icons in the order of LOGO_ICONS, appending them to the shared list.
   */
  private static void GetImages() {
    for (String p : Constants.LOGO_ICONS) {
      images.add(new ImageIcon(p).getImage());
    }
  }

  /**
   * If Nimbus is not installed, the default look and feel remains, but the nimbusOrange key is
   * still overridden.
   */
  public static void setLookAndFeel() {
    {
      try {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
          if ("Nimbus".equals(info.getName())) {
            UIManager.setLookAndFeel(info.getClassName());
            break;
          }
        }

        //Overriding the default orange colors
        //Set tab orange highlight to green;
        UIManager.put("nimbusOrange", Color.GREEN);
      } catch (ClassNotFoundException ex) {
        // These failures go to java.util.logging under the MainFrame name rather than SLF4J, and
        // startup continues.
        java.util.logging.Logger
          .getLogger(MainFrame.class.getName())
          .log(java.util.logging.Level.SEVERE, null, ex);
      } catch (InstantiationException ex) {
        java.util.logging.Logger
          .getLogger(MainFrame.class.getName())
          .log(java.util.logging.Level.SEVERE, null, ex);
      } catch (IllegalAccessException ex) {
        java.util.logging.Logger
          .getLogger(MainFrame.class.getName())
          .log(java.util.logging.Level.SEVERE, null, ex);
      } catch (UnsupportedLookAndFeelException ex) {
        java.util.logging.Logger
          .getLogger(MainFrame.class.getName())
          .log(java.util.logging.Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Parses the arguments before loading images, and must run before the EDT task reads isStartup.
   */
  public static void SetInfo(String[] args) {
    SetInputArgsInfo(args);
    GetImages();
  }

  public static void addFilters() {
    //Supported file extension filter
    FilterUtil.addWatcherFilter(
      path -> {
        // Extensions are compared case-insensitively, so an upper-case extension still matches.
        String fileExtension = FilterUtilHelper.getFileExtension(path);
        return Arrays
          .stream(Constants.SUPPORTED_FILE_EXTENSIONS)
          .anyMatch(extension ->
            extension.equalsIgnoreCase(fileExtension)
          );
      }
    );

    FilterUtil.addEndPointFilter(
      (endPoint, file) -> {
        //logic to check if a file is too old or not
        try {
          // A file passes only if it was created within the endpoint's day limit; with a 30-day
          // limit, a file created 40 days ago is rejected.
          BasicFileAttributes attrs = Files.readAttributes(
            file,
            BasicFileAttributes.class
          );
          Instant creationTime = attrs.creationTime().toInstant();
          Instant compareTime = Instant
            .now()
            .minus(Duration.ofDays(endPoint.getFileAgeFilterValue().getValue()));
          return creationTime.isAfter(compareTime);
        } catch (IOException exception) {
          logger.error(
            "Failed to read attributes of the file:{} due to {},so we will assume that filtration is successfull",
            file.toString(),
            exception.getMessage()
          );
          // If the attributes cannot be read, the file is accepted rather than dropped.
          return true;
        }
      }
    );

    //Filter to prevent uploading the already uploaded files.
    FilterUtil.addEndPointFilter(
      (endPoint, file) -> {
        //return  false if a file is already uploaded
        FileUploadReportModel fileUploadReportModel = SingletonRegistry.getInstance(
          FileUploadReportModel.class
        );
        BasicFileAttributes attrs = null;
        try {
          attrs = Files.readAttributes(file, BasicFileAttributes.class);
        } catch (IOException e) {
          logger.error(
            "Failed to read attributes of the file:{} due to {},so we will assume that filtration is successfull",
            file.toString(),
            e.getMessage()
          );
          return true;
        }

        Instant lastModifiedTime = attrs.lastModifiedTime().toInstant();
        // Only the newest report that is successful or still uploading, for this file and
        // endpoint, is considered; if there is none, the file is accepted.
        Optional<FileUploadReport> latestReport = fileUploadReportModel.fetchLatestSuccessfullOrUploadingReport(
          file,
          endPoint
        );

        if (latestReport.isEmpty()) {
          return true;
        }

        // The report timestamp has no zone, so it is read in the system default zone before being
        // compared with the file's modification instant.
        ZoneId zone = ZoneId.systemDefault();
        Instant latestReportInstant = latestReport
          .get()
          .getCreationTimestamp()
          .atZone(zone)
          .toInstant();

        // A 3-second margin applies: with a report at 10:00:00, a file modified at 10:00:02 is
        // rejected, while one modified at 10:00:05 is uploaded again.
        if (latestReportInstant.plusSeconds(3).isBefore(lastModifiedTime)) {
          return true;
        } else {
          return false;
        }
      }
    );

    //Filter to accept files only for active endpoints
    FilterUtil.addEndPointFilter(
      (endPoint, path) ->
        endPoint.getEndPointStatus() == EndPointStatus.ACTIVE
    );
  }
}
