/*
 * Tracks the upload of one file to an endpoint: the operation state, a percentage, the file path,
 * and the endpoint's name and URL as they were at creation. Each report has a random id and a
 * creation timestamp from ReadEntity. Equality and hashing use every field except the id.
 */
package com.belvavo.model.entities;

import com.belvavo.enums.FileUploadOp;

import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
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
public class FileUploadReport extends ReadEntity {

	private UUID id;

	private FileUploadOp fileUploadOp;

	private String endPointName;

	private URL endPointUrl;

	private int uploadPercentage;

	private Path file;

	/**
	 * Starts the report as UPLOADING at 0 percent. The endpoint's name and URL are read once here,
	 * so later changes to the endpoint do not reach the report.
	 */
	public FileUploadReport(EndPoint endPoint, Path file) {

		this.fileUploadOp = FileUploadOp.UPLOADING;
		this.id = UUID.randomUUID();
		this.endPointName = endPoint.getName();
		this.endPointUrl = endPoint.getUrl();
		this.uploadPercentage = 0;
		this.file = file;
	}

	public FileUploadReport(FileUploadReport fileUploadReport) {

		// The implicit super() has already set creationTimestamp to now. This overwrite keeps the
		// source's time, so the copy compares equal to it.
		this.creationTimestamp = fileUploadReport.creationTimestamp;
		this.id = fileUploadReport.id;
		this.endPointName = fileUploadReport.endPointName;
		this.endPointUrl = fileUploadReport.endPointUrl;
		this.uploadPercentage = fileUploadReport.uploadPercentage;
		this.fileUploadOp = fileUploadReport.fileUploadOp;
		this.file = fileUploadReport.file;
	}

	@Override
	public boolean equals(Object o) {

		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		FileUploadReport that = (FileUploadReport) o;
		return uploadPercentage == that.uploadPercentage && fileUploadOp == that.fileUploadOp
				&& Objects.equals(endPointName, that.endPointName) && Objects.equals(endPointUrl, that.endPointUrl)
				&& Objects.equals(file, that.file);
	}

	@Override
	public int hashCode() {

		return Objects.hash(super.hashCode(), fileUploadOp, endPointName, endPointUrl, uploadPercentage, file);
	}
}
