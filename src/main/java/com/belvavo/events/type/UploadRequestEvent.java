/*
 * Event requesting that one file be uploaded to one endpoint, with both read through Lombok
 * getters.
 */
package com.belvavo.events.type;

import com.belvavo.model.entities.EndPoint;

import java.nio.file.Path;

import lombok.Getter;

public class UploadRequestEvent extends AppEvent {
    @Getter
    private final Path file;

    @Getter
    private final EndPoint endPoint;

    public UploadRequestEvent(Path file, EndPoint endPoint) {
        this.file = file;
        this.endPoint = endPoint;
    }

}
