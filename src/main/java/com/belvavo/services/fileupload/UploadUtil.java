package com.belvavo.services.fileupload;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvavo.enums.FileUploadOp;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.singleton.SingletonRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class for uploading files to EndPoints while tracking their progress in FileUploadReports!
 */
public class UploadUtil {

    /**
     * Resolved once when the class loads, so the FileUploadReportModel must be available before
     * the first upload.
     */
    private final static FileUploadReportModel fileUploadReportModel =
            SingletonRegistry.getInstance(FileUploadReportModel.class);
    /**
     * One client is shared by all uploads. The 60-second read and write timeouts limit each socket
     * wait, not the total upload time.
     */
    private static OkHttpClient client =
            new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

    private static  Logger logger = LoggerFactory.getLogger(UploadUtil.class);

    /**
     * Uploads the file to the EndPoint's URL.
     * Also adds a FileUploadReport for the current upload for file logging/state monitoring.
     *
     * @param file     the file to be uploaded.
     * @param endPoint the target EndPoint for the upload.
     * @return true if the file was successfully uploaded to the EndPoint, false otherwise.
     */
    public static boolean uploadFileToEndPoint(Path file,
                                               EndPoint endPoint) {

        //Add FileUploadReport for file Upload
        FileUploadReport fileUploadReport = new FileUploadReport(endPoint, file);
        // The report is stored before the request so the upload is visible while it runs.
        fileUploadReportModel.add(fileUploadReport);
        try {
            logger.info("Starting upload of {} to {}", file.toString(), endPoint.getName());
            // Call uploadFile and check the return value
            if (uploadFile(fileUploadReport, file.toFile(), endPoint.getUrl())) {
                // Progress updates stop at the last reported step, so success sets 100 explicitly.
                fileUploadReport.setUploadPercentage(100);
                fileUploadReport.setFileUploadOp(FileUploadOp.SUCCESSFUL);
                fileUploadReportModel.update(fileUploadReport);
                logger.info("Successfully uploaded {}", file.getFileName());
                return true; // File uploaded successfully
            } else {
                fileUploadReport.setFileUploadOp(FileUploadOp.FAILED);
                fileUploadReportModel.update(fileUploadReport);
                logger.info("Failed to upload {}", file.getFileName());
                return false; // File upload failed
            }
        } catch (IOException e) {
            // Only IOException reaches here. Errors while sending or parsing are caught inside
            // uploadFile and come back as false.
            logger.error("Upload failed due to{}", e.getMessage());
            fileUploadReport.setFileUploadOp(FileUploadOp.FAILED);
            fileUploadReportModel.update(fileUploadReport);
            return false; // File upload failed due to an exception
        }
    }

    /**
     * Uploads a given file to a destination URL using a POST request with multipart/form-data encoding.
     * Upload progress is written to the given FileUploadReport whenever it grows by more than 3%.
     *
     * @param fileUploadReport the report receiving progress updates.
     * @param file             the file object representing the file to be uploaded.
     * @param url              the destination URL where the file will be uploaded.
     * @return true if the response body contains status_code 200, false otherwise.
     * @throws IOException if an I/O error occurs during the file reading or HTTP request.
     */
    private static boolean uploadFile(FileUploadReport fileUploadReport, File file, URL url) throws IOException {

        // AtomicInteger holders let the lambda change these values, because captured locals must
        // be effectively final.
        AtomicInteger lastReportedPercentage = new AtomicInteger(0);
        AtomicInteger currentUploadedPercentage = new AtomicInteger(0);

        // Create a custom ProgressListener
        ChunkedProgressRequestBody.ProgressListener listener = (bytesWritten, contentLength) -> {
            // An empty file reports 100 at once, which also avoids dividing by zero.
            if (contentLength == 0) {
                currentUploadedPercentage.set(100);
                fileUploadReport.setUploadPercentage(currentUploadedPercentage.get());
                fileUploadReportModel.update(fileUploadReport);

            } else {
                // Calculate the current percentage
                currentUploadedPercentage.set((int) (bytesWritten * 100 / contentLength));

                // Check if the difference is more than 3% to update FileUploadReport
                if ((currentUploadedPercentage.get() - lastReportedPercentage.get()) > 3) {
                    // Percentages use long math, so 50 of 120 bytes gives 5000 / 120 = 41. The
                    // check is strictly greater than 3, so from 0 the first update is at 4%. Later
                    // updates come after each rise of 4 or more points.
                    lastReportedPercentage.set(currentUploadedPercentage.get());
                    fileUploadReport.setUploadPercentage(currentUploadedPercentage.get());
                    fileUploadReportModel.update(fileUploadReport);

                }

            }
        };

        // Wrap the file data in a ChunkedProgressRequestBody for chunked transfer with progress tracking
        RequestBody fileBody = new ChunkedProgressRequestBody(file,
                MediaType.parse("application/octet-stream"),
                listener);

        // Build a multipart form-data payload containing the file
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        // Build the HTTP request to upload the file to the specified URL
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();

        // Execute the request and handle the response
        //TODO:In case of large file try new okhttpClient:
        try (Response response = client.newCall(request).execute()) {
            // Success is read from a status_code field in the JSON body, not from the HTTP status.
            // An HTTP 200 without status_code 200 in the body counts as failed.
            String jsonBody=response.body().string();
            logger.info("Returned Json:{}",jsonBody);
            // A body that is not a JSON object throws, and the catch below turns that into false.
            JsonObject json = JsonParser.parseString(jsonBody)
                    .getAsJsonObject();
            JsonElement json_status_code = json.get("status_code");
            if (json_status_code != null) {
                int status_code = json_status_code.getAsInt();
                logger.info("\nRequest completed: {}",status_code);
                // Only the value 200 counts. A non-numeric status_code throws and also yields
                // false.
                return status_code == 200;
            } else {
                logger.info("Wrong response format,expected status_code in body!");
            }
            return false;
        } catch (Exception exception) {
            // This catch also takes network errors from execute, so they return false instead of
            // reaching the caller's IOException handler.
            logger.info("Failed to parse json response due to{}",exception.getMessage());
            return false;
        }


    }

}
