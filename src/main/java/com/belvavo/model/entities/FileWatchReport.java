/*
 * Records one file-system event: the path that changed and the kind of operation, with a random
 * id. It adds no equals, so equality is ReadEntity's class-and-timestamp check.
 */
package com.belvavo.model.entities;

import com.belvavo.enums.FileEventOp;

import java.nio.file.Path;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@SuperBuilder
public class FileWatchReport extends ReadEntity {

	private UUID id;

	private Path file;

	private FileEventOp fileEventOp;

	public FileWatchReport(Path file, FileEventOp fileEventOp) {

		this.id = UUID.randomUUID();
		this.file = file;
		this.fileEventOp = fileEventOp;
	}

	public FileWatchReport(FileWatchReport fileWatchReport) {

		// Replaces the time set by super(), so the copy keeps the source's creation time.
		this.creationTimestamp = fileWatchReport.creationTimestamp;
		this.id = fileWatchReport.id;
		this.file = fileWatchReport.file;
		this.fileEventOp = fileWatchReport.fileEventOp;
	}
}
