/*
 * Event carrying the file and the endpoint of a failed upload attempt; Lombok generates getters
 * for both fields.
 */
package com.belvavo.events.type;

import com.belvavo.model.entities.EndPoint;

import java.nio.file.Path;

import lombok.Getter;

public class FailedUploadAttemptEvent extends AppEvent {
    @Getter
    private final Path file;
    @Getter
    private final EndPoint endPoint;

    public FailedUploadAttemptEvent(Path file, EndPoint endPoint) {
        this.file = file;
        this.endPoint = endPoint;
    }
}
