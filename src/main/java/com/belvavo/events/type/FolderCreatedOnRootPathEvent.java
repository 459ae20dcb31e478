/*
 * Event carrying a watched root path and a folder path, each exposed through a Lombok getter.
 */
package com.belvavo.events.type;

import java.nio.file.Path;

import lombok.Getter;

public class FolderCreatedOnRootPathEvent extends AppEvent {
    @Getter
    private final Path rootPath;
    @Getter
    private final Path folderPath;

    public FolderCreatedOnRootPathEvent(Path rootPath, Path folderPath) {
        this.rootPath = rootPath;
        this.folderPath = folderPath;
    }
}
