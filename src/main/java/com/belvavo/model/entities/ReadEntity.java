/*
 * Base for records whose only shared state is a creation timestamp, set to now by the no-arg
 * constructor.
 */
package com.belvavo.model.entities;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@SuperBuilder
public abstract class ReadEntity {

	protected LocalDateTime creationTimestamp;

	public ReadEntity() {

		this.creationTimestamp = LocalDateTime.now();
	}

	@Override
	public boolean equals(Object o) {

		// Because getClass is compared, instances of different subclasses are never equal, even
		// with the same timestamp.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ReadEntity that = (ReadEntity) o;
		return Objects.equals(creationTimestamp, that.creationTimestamp);
	}

	@Override
	public int hashCode() {

		return Objects.hashCode(creationTimestamp);
	}
}
