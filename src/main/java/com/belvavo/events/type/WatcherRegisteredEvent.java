/*
 * Event carrying a watched root path, a file path and the java.nio WatchEvent kind, each with a
 * Lombok getter. The constructor takes the root path first.
 */
package com.belvavo.events.type;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

import lombok.Getter;

public class WatcherRegisteredEvent extends AppEvent {

    @Getter
    private final Path filePath;
    @Getter
    private final Path watchedRootPath;
    @Getter
    private final WatchEvent.Kind<?> eventType;

    public WatcherRegisteredEvent(Path watchedRootPath, Path filePath, WatchEvent.Kind<?> eventType) {
        this.watchedRootPath = watchedRootPath;
        this.filePath = filePath;
        this.eventType = eventType;
    }
}
