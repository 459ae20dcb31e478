package com.belvavo.services.filewatcher;

import com.belvavo.enums.FileEventOp;
import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FileActionEvent;
import com.belvavo.events.type.WatcherRegisteredEvent;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service responsible for processing file system events and coordinating their distribution.
 *
 * Consumes {@link WatcherRegisteredEvent}s posted by {@link com.belvavo.services.filewatcher.FileWatcherService}
 * and posts debounced {@link FileActionEvent}s.
 */
public class FileEventProcessor extends Thread {
    private static Logger logger = LoggerFactory.getLogger(FileEventProcessor.class);

    private final EventQueueManager eventQueueManager;

    /**
     * Maps WatchEvent kinds to our simpler FileEventOp enum.
     */
    private final Map<WatchEvent.Kind<?>, FileEventOp> watchEventKindToFileEventOp = Map.ofEntries(
            Map.entry(StandardWatchEventKinds.ENTRY_CREATE, FileEventOp.CREATED),
            Map.entry(StandardWatchEventKinds.ENTRY_MODIFY, FileEventOp.MODIFIED),
            Map.entry(StandardWatchEventKinds.ENTRY_DELETE, FileEventOp.DELETED));

    /**
     * Scheduler used to debounce file events.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(64);

    /** Stores the oldest event type observed for each path (used for deduplication).(NOT FLUSHED)*/
    private final ConcurrentHashMap<Path, FileEventOp> oldestEvents = new ConcurrentHashMap<>();

    /** Tracks currently scheduled tasks per path.(NOT FLUSHED) */
    private final ConcurrentHashMap<Path, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    /** Debounce interval in milliseconds. */
    private final long delay = 1000L;

    private FileEventProcessor() {
        this.eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);

        // Events from the watcher thread arrive here through the event queue, not by direct calls.
        this.eventQueueManager.register(WatcherRegisteredEvent.class, event -> {
            processEvent(event.getWatchedRootPath(), event.getEventType(), event.getFilePath());
        });
    }

    /**
     * Schedules the final reporting of an event after a debounce period.
     * If a task for the same file is still pending, it is cancelled and rescheduled,
     * reporting the oldest event type recorded for that file.
     * @param watchedPath   root path being watched
     * @param filePath      file being modified
     * @param eventType     operation type
     */
    public synchronized void scheduleReport(Path watchedPath, Path filePath, FileEventOp eventType) {
        // Debounce per path: each new event cancels the pending report and restarts the 1000 ms
        // timer, so events 300 ms apart keep delaying it and one report goes out 1000 ms after the
        // last event. The method is synchronized so the check, cancel and put for a path cannot
        // interleave with another call.
        ScheduledFuture<?> previousTask = scheduledTasks.get(filePath);

        //This Path has already some events scheduled
        if (previousTask != null && !previousTask.isDone() && !previousTask.isCancelled()) {
            //Stopping the task
            previousTask.cancel(false);

            //publish task with the initial event that is still in oldEvent map
            ScheduledFuture<?> newTask = scheduler.schedule(() -> {
                //report
                eventQueueManager.post(new FileActionEvent(oldestEvents.get(filePath), filePath, watchedPath));

                logger.info("Happened File Event:{} {}", filePath.toString(), eventType);
            }, this.delay, TimeUnit.MILLISECONDS);

            // Replaces the cancelled future so the next event on this path finds this task as the
            // pending one.
            scheduledTasks.put(filePath, newTask);
        } else { //This is the first event observed on given path so place it in the list and schedule publish
            // Recorded only when no report is pending, so later events in the same window do not
            // overwrite it: CREATED then MODIFIED within one second is reported as CREATED.
            oldestEvents.put(filePath, eventType);
            try {
                ScheduledFuture<?> newTask = scheduler.schedule(() -> {
                    //report
                    eventQueueManager.post(new FileActionEvent(eventType, filePath, watchedPath));

                    logger.info("Happened File Event:{} {}", filePath.toString(), eventType);
                }, this.delay, TimeUnit.MILLISECONDS);

                scheduledTasks.put(filePath, newTask);
            } catch (Exception exception) {
                // If scheduling is rejected, for example after shutdown, the event is logged and
                // dropped.
                logger.error("Failed to schedule task on FileEventProccessor due to:{}", exception.getMessage());
            }
        }
    }

    /**
     * Shuts down the scheduler thread pool.
     */
    public void shutdown() {
        // New scheduling is rejected after this, while reports already scheduled are left to the
        // executor's shutdown policy.
        scheduler.shutdown();
    }

    /**
     * Processes an incoming file event and maps it to an app-level event.
     * @param watchedRootPath root path being watched
     * @param eventType       WatchEvent kind
     * @param filePath        file affected
     */
    public void processEvent(Path watchedRootPath, WatchEvent.Kind<?> eventType, Path filePath) {
        // Kinds are compared by identity because the standard kinds are shared constants; any
        // other kind, such as OVERFLOW, is ignored.
        if (eventType == StandardWatchEventKinds.ENTRY_CREATE) {
            scheduleReport(watchedRootPath, filePath, this.watchEventKindToFileEventOp.get(eventType));
        } else if (eventType == StandardWatchEventKinds.ENTRY_MODIFY) {
            //ENTRY_MODIFY can also be reported for paths that are not regular files
            if (Files.isRegularFile(filePath)) {
                scheduleReport(watchedRootPath, filePath, this.watchEventKindToFileEventOp.get(eventType));
            } else if (Files.notExists(filePath)) {
                //not there anymore, so it is reported as deleted; a folder's own changes are not reported
                scheduleReport(watchedRootPath, filePath, this.watchEventKindToFileEventOp.get(StandardWatchEventKinds.ENTRY_DELETE));
            }
        } else if (eventType == StandardWatchEventKinds.ENTRY_DELETE) {
            scheduleReport(watchedRootPath, filePath, this.watchEventKindToFileEventOp.get(eventType));
        }
    }
}
