/*
 * Event carrying a single path, which is exposed through a Lombok getter.
 */
package com.belvavo.events.type;

import java.nio.file.Path;

import lombok.Getter;

public class FirstEndPointTiedToPathAddedEvent extends AppEvent {
    @Getter
    private final Path path;

    public FirstEndPointTiedToPathAddedEvent(Path path) {
        this.path = path;
    }
}
