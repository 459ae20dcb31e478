/*
 * Streams a file to an OkHttp sink chunk by chunk. After every chunk it calls the ProgressListener
 * with the running total and with the length read once at the start.
 */
package com.belvavo.services.fileupload;

import com.belvavo.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body that writes a file in chunks of Constants.FILE_UPLOAD_CHUNK_SIZE and reports the
 * bytes written so far after each chunk. An empty file reports once with (0, 0).
 */
public class ChunkedProgressRequestBody extends RequestBody {

    @FunctionalInterface
    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final File file;
    private final MediaType contentType;
    private final ProgressListener progressListener;

    public ChunkedProgressRequestBody(File file, MediaType contentType, ProgressListener progressListener) {
        this.file = file;
        this.contentType = contentType;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once, so every progress call uses the same total, even though contentLength queries
        // the file each time.
        long contentLength = contentLength();
        // No read loop runs for an empty file, so this single call is the only report listeners
        // get.
        if (contentLength == 0) {
            progressListener.onProgress(0, 0);
            return;
        }
        byte[] chunk = new byte[Constants.FILE_UPLOAD_CHUNK_SIZE];
        long bytesWritten = 0;
        try (InputStream input = new FileInputStream(file)) {
            int read;
            // A read may return fewer bytes than the buffer holds; only those bytes are written
            // and counted. Example: if each read filled a 1 MiB buffer, a 2.5 MiB file would
            // report 1, 2, then 2.5 MiB.
            while ((read = input.read(chunk)) != -1) {
                sink.write(chunk, 0, read);
                bytesWritten += read;
                progressListener.onProgress(bytesWritten, contentLength);
            }
        }
    }
}
