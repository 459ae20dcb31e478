package com.belvavo.services.fileupload;

import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FailedUploadAttemptEvent;
import com.belvavo.filter.FilterUtil;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.singleton.SingletonRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * This class represents a task for uploading a file.
 * It implements the Runnable interface to allow execution in a thread.
 * It also provides a comparison of tasks based on the last modified time of their files.
 */
@AllArgsConstructor
public class UploadTask implements Runnable, Comparable<UploadTask> {

    /**
     * The file to upload
     */
    @Getter
    private final Path file;
    /**
     * The EndPoint that receives the file
     */
    @Getter
    private final EndPoint endPoint;


    /**
     * Executes the upload task.
     * First checks if the file satisfies the EndPoint level filters,and then performs the upload.
     * A failed upload posts a FailedUploadAttemptEvent.
     */
    @Override
    public void run() {
        // Filters are checked again at run time because a task may wait in the queue. A file that
        // no longer passes is skipped with no report and no retry.
        if (FilterUtil.DoAllEndPointFiltering(endPoint, file)) {
            // Only a false result posts a retry event.
            if (!UploadUtil.uploadFileToEndPoint(file, endPoint)) {

                //Post an event in order to schedule for re-Upload of the file!
                SingletonRegistry.getInstance(EventQueueManager.class).
                        post(new FailedUploadAttemptEvent(file, endPoint));
            }
        }
    }


    /**
     * Provides a natural order for the upload task comparison.
     * The file with the most recently updated timestamp takes precedence (its value on compareTo is negative)!
     *
     * @param other The other task to compare against
     * @return negative if this task has higher priority, positive if it has lower priority, or 0 if they are equal
     * or the file attributes can't be read
     */
    @Override
    public int compareTo(UploadTask other) {

        try {

            // The order is reversed on purpose. If this file was modified at t=10 and the other at
            // t=5, other.compareTo(this) is negative, so this task is taken first.
            BasicFileAttributes attrsThis = Files.readAttributes(this.file, BasicFileAttributes.class);
            BasicFileAttributes attrsOther = Files.readAttributes(other.file, BasicFileAttributes.class);

            // Compare by lastModifiedTime so that files updated on latest of this is first on queue
            return attrsOther.lastModifiedTime().compareTo(attrsThis.lastModifiedTime());
        } catch (IOException e) {
            // An unreadable or deleted file compares equal to any task, so its place in the queue
            // is arbitrary.
            return 0;
        }

    }
}
