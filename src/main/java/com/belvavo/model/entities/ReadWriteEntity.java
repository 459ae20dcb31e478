/*
 * Adds a last-modified time to ReadEntity. It starts equal to the creation time and is moved to
 * now by onUpdate, and both times count in equality and hashing.
 */
package com.belvavo.model.entities;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
public abstract class ReadWriteEntity extends ReadEntity {

	protected LocalDateTime lastModified;

	public ReadWriteEntity() {

		// This works because the implicit ReadEntity() call runs first and has already set
		// creationTimestamp.
		this.lastModified = super.creationTimestamp;
	}

	protected void onUpdate() {

		this.lastModified = LocalDateTime.now();
	}

	@Override
	public boolean equals(Object o) {

		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		ReadWriteEntity that = (ReadWriteEntity) o;
		return Objects.equals(lastModified, that.lastModified);
	}

	@Override
	public int hashCode() {

		return Objects.hash(super.hashCode(), lastModified);
	}
}
