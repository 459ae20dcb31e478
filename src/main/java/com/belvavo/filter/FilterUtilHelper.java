/*
 * Static helper that pulls a file's extension from its path for use by filters.
 */
package com.belvavo.filter;

import java.nio.file.Path;

public class FilterUtilHelper {

    private FilterUtilHelper() {
    }

    /**
     * @return the file name's text after its last dot, or an empty string when the name has no dot
     */
    public static String getFileExtension(Path file) {
        // String.valueOf turns a path with no file name, such as a root, into "null", which has no
        // dot and yields "".
        String fileName = String.valueOf(file.getFileName());
        int lastDot = fileName.lastIndexOf('.');
        // Examples: "report.tar.gz" gives "gz", ".bashrc" gives "bashrc", and "name." gives "".
        return lastDot < 0 ? "" : fileName.substring(lastDot + 1);
    }
}
