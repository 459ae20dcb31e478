/*
 * Holds one endpoint's settings: a name, a target URL, a watched directory, a file-age filter and
 * a status, plus a random id and the timestamps inherited from ReadWriteEntity. Equality and
 * hashing cover the settings and both timestamps, but not the id.
 */
package com.belvavo.model.entities;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.types.FileAgeValue;

import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EndPoint extends ReadWriteEntity {

	private UUID id;

	private String name;

	private URL url;

	private Path monitoredDirectory;

	private FileAgeValue fileAgeFilterValue;

	private EndPointStatus endPointStatus;

	/**
	 * Gives each new endpoint a fresh random id, while the implicit super() call stamps the
	 * creation and last-modified times with the current time.
	 */
	public EndPoint(String name, URL url, Path monitoredDirectory, FileAgeValue fileAgeValue, EndPointStatus endPointStatus) {

		this.id = UUID.randomUUID();
		this.name = name;
		this.url = url;
		this.monitoredDirectory = monitoredDirectory;
		this.fileAgeFilterValue = fileAgeValue;
		this.endPointStatus = endPointStatus;
	}

	/**
	 * Copies the id and the settings by reference, but the timestamps come from the superclass
	 * constructor at copy time, not from the source.
	 */
	public EndPoint(EndPoint endPoint) {

		this.id = endPoint.id;
		this.name = endPoint.name;
		this.url = endPoint.url;
		this.monitoredDirectory = endPoint.monitoredDirectory;
		this.fileAgeFilterValue = endPoint.fileAgeFilterValue;
		this.endPointStatus = endPoint.endPointStatus;
	}

	@Override
	public boolean equals(Object o) {

		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// The superclass checks the timestamps; id is never compared, so two endpoints with
		// different ids can still be equal.
		if (!super.equals(o)) {
			return false;
		}
		EndPoint endPoint = (EndPoint) o;
		return Objects.equals(name, endPoint.name) && Objects.equals(url, endPoint.url)
				&& Objects.equals(monitoredDirectory, endPoint.monitoredDirectory)
				&& Objects.equals(fileAgeFilterValue, endPoint.fileAgeFilterValue)
				&& endPointStatus == endPoint.endPointStatus;
	}

	@Override
	public int hashCode() {

		return Objects.hash(super.hashCode(), name, url, monitoredDirectory, fileAgeFilterValue, endPointStatus);
	}
}
