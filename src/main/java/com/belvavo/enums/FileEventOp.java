/*
 * Kinds of file-system change a file event can report.
 */
package com.belvavo.enums;

public enum FileEventOp {
    CREATED, MODIFIED, DELETED
}
