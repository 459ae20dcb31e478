/*
 * Event describing a file change: which kind of change it is, the affected file path and the
 * watched root directory it was seen under, each with a Lombok getter.
 */
package com.belvavo.events.type;

import com.belvavo.enums.FileEventOp;

import java.nio.file.Path;

import lombok.Getter;

public class FileActionEvent extends AppEvent {

    @Getter
    private final FileEventOp fileEventOp;
    @Getter
    private final Path filePath;
    @Getter
    private final Path watchedRootPath;

    public FileActionEvent(FileEventOp fileEventOp, Path filePath, Path watchedRootPath) {
        this.fileEventOp = fileEventOp;
        this.filePath = filePath;
        this.watchedRootPath = watchedRootPath;
    }
}
