/*
 * Starts the desktop application and wires its services together. AppServer.start runs first
 * because it exits the process when another instance already holds the port. SetInfo must run
 * before the EDT task, which reads the startup flag it sets. The main frame is built on the EDT,
 * while a background worker loads the endpoint model and opens a settings dialog when no endpoint
 * exists. Meanwhile the main thread registers the global filters and creates the service and model
 * singletons, registering the upload scheduler as an observer of the endpoint model.
 */
package com.belvavo;

import com.belvavo.events.EventQueueManager;
import com.belvavo.gui.MainFrame;
import com.belvavo.gui.windows.SettingsWindow;
import com.belvavo.model.EndPointModel;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.FileWatchReportModel;
import com.belvavo.observers.ObserverManager;
import com.belvavo.services.fileupload.FileUploadScheduler;
import com.belvavo.services.fileupload.FileUploadService;
import com.belvavo.services.filewatcher.FileEventProcessor;
import com.belvavo.services.filewatcher.FileWatcherService;
import com.belvavo.singleton.SingletonRegistry;
import com.belvavo.worker.SimpleWorker;

import java.awt.EventQueue;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {

  private static Logger logger = LoggerFactory.getLogger(App.class);

  public static void main(String[] args) {

    MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

    // heap
    MemoryUsage heap = memoryBean.getHeapMemoryUsage();
    // Integer division truncates to whole megabytes, so 52,428,800 bytes logs as 50 MB and
    // anything under 1 MB logs as 0.
    logger.info("Heap used: {} MB", heap.getUsed() / (1024 * 1024));

    // max memory
    long maxHeapBytes = Runtime.getRuntime().maxMemory();
    long maxHeapMB = maxHeapBytes / (1024 * 1024);

    logger.info("Max heap size: {} MB", maxHeapMB);

    logger.info("Application started");

    AppServer.start();
    AppUtil.SetInfo(args);
    AppUtil.setLookAndFeel();

    EventQueue.invokeLater(
      new Runnable() {
        @Override
        public void run() {
          {
            // When launched with --startup the frame is created but left hidden, so it can be
            // shown later through a FOCUS request.
            AppUtil.mainFrame = new MainFrame();
            if (!AppUtil.isStartup) {
              AppUtil.mainFrame.setVisible(true);
            }
          }

          //Go to background thread to fetch model from database as this is a time consuming operation, but rendereing big frame is done in EDT.
          new SimpleWorker<>(
            () ->
              SingletonRegistry.getInstance(EndPointModel.class),
            (model) -> {
              // switch to EDT
              if (
                !model.isThereAnyEndPoint() &&
                AppUtil.appWindows
                  .stream()
                  .noneMatch(w -> w instanceof SettingsWindow)
              ) {
                // The noneMatch check keeps a second settings dialog from being opened when one is
                // already registered in appWindows.
                SettingsWindow s = new SettingsWindow(
                  AppUtil.mainFrame,
                  "Ludum Sync-Configurations",
                  true
                );
                // In startup mode the dialog is built but stays hidden, like the main frame.
                if (!AppUtil.isStartup) {
                  s.setVisible(true);
                }
              }
            }
          )
            .execute();
        }
      }
    );

    //Add global filters.
    AppUtil.addFilters();

    //Register services for further usage
    SingletonRegistry.getInstance(EventQueueManager.class);
    SingletonRegistry.getInstance(ObserverManager.class);

    SingletonRegistry.getInstance(FileUploadService.class);
    // The scheduler reference is kept so it can be registered below as an observer of the endpoint
    // model.
    FileUploadScheduler fileUploadScheduler = SingletonRegistry.getInstance(
      FileUploadScheduler.class
    );

    SingletonRegistry.getInstance(FileEventProcessor.class);
    SingletonRegistry.getInstance(FileWatcherService.class);

    //wire the schedular with endpoint model
    SingletonRegistry
      .getInstance(EndPointModel.class)
      .addObserver(fileUploadScheduler);

    //Ensure that models are fetched already
    SingletonRegistry.getInstance(FileWatchReportModel.class);
    // Creating both report models here loads their data at startup rather than on first use.
    SingletonRegistry.getInstance(FileUploadReportModel.class);
  }
}
