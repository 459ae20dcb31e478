package com.belvavo.services.fileupload;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.enums.FileEventOp;
import com.belvavo.enums.ObserverEventType;
import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FailedUploadAttemptEvent;
import com.belvavo.events.type.FileActionEvent;
import com.belvavo.events.type.ObserverEvent;
import com.belvavo.events.type.UploadRequestEvent;
import com.belvavo.filter.FilterUtil;
import com.belvavo.model.EndPointModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.observers.Observable;
import com.belvavo.observers.Observer;
import com.belvavo.singleton.SingletonRegistry;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for file created/modified events and schedules file to be uploaded to matching EndPoints,also listens to
 * changes in EndPoint configuration in order to schedule uploads. Failed uploads are retried after one hour.
 */
public class FileUploadScheduler implements Observer {

    /**
     * One thread runs all delayed retries. Each retry only posts an event, so the thread is never
     * busy for long.
     */
    private final ScheduledExecutorService failedRetryScheduler = Executors.newSingleThreadScheduledExecutor();
    private static  Logger logger = LoggerFactory.getLogger(FileUploadScheduler.class);
    private final EventQueueManager eventQueueManager;

    private FileUploadScheduler() {
        eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);

        // Only CREATED and MODIFIED lead to uploads. DELETED events are ignored here.
        eventQueueManager.register(FileActionEvent.class, (event) -> {
            FileEventOp fileEventOp = event.getFileEventOp();
            if (fileEventOp == FileEventOp.CREATED || fileEventOp == FileEventOp.MODIFIED) {
                scheduleFileUpload(event);
            }
        });

        // Every failed attempt schedules one more attempt an hour later, and UploadTask posts this
        // event again on each failure. A file that keeps failing is therefore retried hourly with
        // no limit.
        eventQueueManager.register(FailedUploadAttemptEvent.class, (event) -> {
            failedRetryScheduler.schedule(() -> {
                eventQueueManager.post(new UploadRequestEvent(event.getFile(), event.getEndPoint()));
            }, 1, TimeUnit.HOURS);
        });
    }

    /** Posts an upload request of the event's file to every EndPoint monitoring the event's watched root path
     * that passes EndPoint level filtering.
     *
     * @param event the instance containing file,its WatcherOriginalPath and its event kind type:Created/Modified
     */
    private void scheduleFileUpload(FileActionEvent event) {
        // EndPoints are looked up by the watcher's root path, not the file's own folder, so a file
        // in a subfolder reaches the EndPoint monitoring the root.
        Path watchedPath = event.getWatchedRootPath();
        EndPointModel endPointModel = SingletonRegistry.getInstance(EndPointModel.class);
        List<EndPoint> endPoints = endPointModel.getEndPointsByDirectory(watchedPath);

        endPoints.forEach(endPoint -> {

            //If satisfies EndPoint Level Filtering then will go for Upload!
            if (FilterUtil.DoAllEndPointFiltering(endPoint, event.getFilePath())) {
                logger.info("File:{} sended on upload to EndPoint with name:{}", event.getFilePath().toString(),
                        endPoint.getName());
                eventQueueManager.post(new UploadRequestEvent(event.getFilePath(), endPoint));
            }
        });
    }

    @Override
    public void onUpdate(List<ObserverEvent> eventList) {
        //EndPointModel Observer
        EndPointModel endPointModel = SingletonRegistry.getInstance(EndPointModel.class);
        // The source is taken from the first event only. The list must be non-empty, since get(0)
        // throws on an empty list, and all its events must come from one observable.
        Observable observable = eventList.get(0).getObservable();

        // Identity comparison with the EndPointModel singleton. Events from any other observable
        // are ignored.
        if (observable == endPointModel) {
            for (ObserverEvent event : eventList) {
                processEvent(event);
            }
        }
    }

    /**
     * Posts an upload request for every file in the EndPoint's monitored directory that passes watcher and
     * EndPoint level filtering.
     *
     * @param endPoint the EndPoint whose monitored directory is scanned
     */
    private void scheduleUploadOnEndPoint(EndPoint endPoint) {
        // Get all files from EndPointOriginalPath
        Path directoryPath = endPoint.getMonitoredDirectory();

        try {
            // The whole tree is walked, subdirectories included.
            Files.walkFileTree(directoryPath, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult preVisitDirectory(Path dir,
                                                         BasicFileAttributes attrs) throws IOException {
                    // Same as the default behaviour; no directory is skipped.
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file,
                                                 BasicFileAttributes attrs) {

                    // A file must pass watcher-level and then EndPoint-level filtering to be
                    // posted.
                    if (FilterUtil.DoAllWatcherLevelFiltering(file)) {
                        if (FilterUtil.DoAllEndPointFiltering(endPoint, file)) {

                            //If satisfies EndPoint Level Filtering then will go for Upload!
                            logger.info("File:{} sended on upload to EndPoint with name:{}", file.toString(),
                                    endPoint.getName());

                            //TODO:Feature-Make a method that will check if file is currently being uploaded before
                            // send to upload!
                            eventQueueManager.post(new UploadRequestEvent(file, endPoint));
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exception) {
                    // A missing or unreadable file or folder is skipped, so the rest of the tree is
                    // still scanned.
                    logger.error("Failed to visit:{} due to:{}", file, exception.getMessage());
                    return FileVisitResult.CONTINUE;
                }

            });
        } catch (IOException exception) {
            // A folder whose listing fails part-way ends the scan with a printed stack trace.
            // Requests posted before the error stay queued.
            exception.printStackTrace();
        }
    }

    /**
     * For a newly added EndPoint schedules uploads of its monitored folder. For an updated EndPoint schedules them
     * if EndPointStatus changed from Inactive to Active, or if monitored folder path or file age filter changed.
     *
     * @param event the observer event of the EndPointModel
     */
    private void processEvent(ObserverEvent event) {
        if (event.getEventType() == ObserverEventType.ITEM_ADDED) {

            // These item keys must match the ones the EndPointModel puts into its events. A
            // missing key yields null.
            scheduleUploadOnEndPoint((EndPoint) event.getItems().get("createdEndPoint"));

        } else if (event.getEventType() == ObserverEventType.ITEM_UPDATED) {

            // && binds tighter than ||, so the check below reads: no old state (the id was not
            // stored before), or INACTIVE to ACTIVE, or directory changed, or file age value changed.
            EndPoint oldEndPoint = (EndPoint) event.getItems().get("oldEndPoint");
            EndPoint newEndPoint = (EndPoint) event.getItems().get("newEndPoint");

            //If originalPath or FileAgeValue has changed or status from Inactive-Active then schedule uploads
            if (oldEndPoint == null || oldEndPoint.getEndPointStatus() == EndPointStatus.INACTIVE
                    && newEndPoint.getEndPointStatus() == EndPointStatus.ACTIVE ||
                    !oldEndPoint.getMonitoredDirectory().equals(newEndPoint.getMonitoredDirectory()) ||
                    !oldEndPoint.getFileAgeFilterValue().equals(newEndPoint.getFileAgeFilterValue())
            ) {
                // The scan uses the new EndPoint, so its new directory and filters apply.
                scheduleUploadOnEndPoint(newEndPoint);
            }
        }
    }

}
