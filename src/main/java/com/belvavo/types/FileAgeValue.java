/*
 * Wraps a day count that must stay between two constants; both constructors and the setter reject
 * values outside that range, and equality and hashing follow only the count.
 */
package com.belvavo.types;

import com.belvavo.constants.Constants;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileAgeValue {
    private int value;

    public FileAgeValue(int value) throws IllegalArgumentException {
        if (isValid(value)) {
            this.value = value;
        } else {
            throw new IllegalArgumentException("Value out of range! Must be between 1 and 7300!");
        }
    }


    /**
     * Checks the source's value again; a null argument throws NullPointerException.
     */
    public FileAgeValue(FileAgeValue fileAgeValue) {
        if (isValid(fileAgeValue.value)) {
            this.value = fileAgeValue.value;
        } else {
            throw new IllegalArgumentException("Value out of range! Must be between 1 and 7300!");
        }
    }

    /**
     * Takes the constructor's range, so no instance holds a value outside it.
     */
    public void setValue(int value) {
        if (!isValid(value)) {
            throw new IllegalArgumentException("Value out of range! Must be between 1 and 7300!");
        }
        this.value = value;
    }

    /**
     * Both bounds are inclusive, so each constant itself is accepted.
     */
    boolean isValid(int value) {
        return value >= Constants.FILE_DAY_FILTER_MIN_VALUE && value <= Constants.FILE_DAY_FILTER_MAX_VALUE;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        // Compares exact classes, so a subclass instance never equals a plain FileAgeValue with
        // the same count.
        if (o == null || getClass() != o.getClass()) return false;
        FileAgeValue that = (FileAgeValue) o;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Boxes the int, so the hash equals the count itself: 30 hashes to 30.
        return Objects.hashCode(value);
    }
}
