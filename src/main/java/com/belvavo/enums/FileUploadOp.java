/*
 * Stages of a file upload: succeeded, in progress or failed.
 */
package com.belvavo.enums;

public enum FileUploadOp {
    SUCCESSFUL, UPLOADING, FAILED
}
