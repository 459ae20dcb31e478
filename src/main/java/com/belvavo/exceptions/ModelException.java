/*
 * Unchecked exception with a message and the underlying cause, so model methods need no throws
 * clause.
 */
package com.belvavo.exceptions;

/**
 * Thrown by the models when a change cannot be applied.
 */
public class ModelException extends RuntimeException {

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
