/*
 * Wraps database failures in an unchecked exception whose message is picked from the nested cause.
 */
package com.belvavo.exceptions;

/**
 * Thrown by the database repositories when a query fails. Its message is the database's own
 * message where the failure carries one, without the statement text.
 */
public class RepositoryException extends RuntimeException {

    public RepositoryException(Throwable cause) {
        // The cause must not be null; with a nested cause its message is used, otherwise the
        // cause's own.
        super(cause.getCause() != null ? cause.getCause().getMessage() : cause.getMessage(), cause);
    }
}
