package com.belvavo.services.fileupload;

import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.UploadRequestEvent;
import com.belvavo.singleton.SingletonRegistry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Creates/Executes different file upload tasks in a parallel way so better performance on file uploads.</p>
 * <p>Listens to upload request events and sends them for upload.</p>
 */
public class FileUploadService {

    private static  Logger logger = LoggerFactory.getLogger(FileUploadService.class);
    private final EventQueueManager eventQueueManager;
    /**
     * Unbounded, so execute never rejects while the pool runs. Tasks leave in UploadTask.compareTo
     * order, with the most recently modified file first.
     */
    private final BlockingQueue<Runnable> priorityQueue = new PriorityBlockingQueue<>();
    /**
     * Core and max are both 2, so at most two uploads run at once and the zero keep-alive never
     * applies.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(2,
            2, 0L,
            TimeUnit.MILLISECONDS, priorityQueue);

    private FileUploadService() {

        //Listens to upload request events and schedules them for upload
        eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);

        eventQueueManager.register(UploadRequestEvent.class, uploadRequestEvent -> {
            sendOnExecution(new UploadTask(uploadRequestEvent.getFile(), uploadRequestEvent.getEndPoint()));
        });
    }

    /**
     * @return true if there are file uploads currently on progress
     */
    public boolean isSynchingOn() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) executorService;
        // Both values are snapshots and getActiveCount is approximate, so the result can be
        // briefly stale.
        return executor.getActiveCount() != 0 || !executor.getQueue().isEmpty();
    }


    /**
     * Sends given upload task for execution!
     *
     * @param uploadTask the task to execute
     */
    private void sendOnExecution(UploadTask uploadTask) {
        try {
            // This must stay execute. submit would wrap the task in a FutureTask that is not
            // Comparable, and the priority queue would throw ClassCastException.
            executorService.execute(uploadTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
