/*
 * Event carrying a single path, which is exposed through a Lombok getter.
 */
package com.belvavo.events.type;

import java.nio.file.Path;

import lombok.Getter;

public class LastEndPointTiedToPathRemovedEvent extends AppEvent {

    @Getter
    private final Path path;

    public LastEndPointTiedToPathRemovedEvent(Path path) {
        this.path = path;
    }
}
