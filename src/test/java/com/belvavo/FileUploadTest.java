/*
 * Checks uploads against a MockWebServer that records each request body and answers every request
 * with one fixed JSON reply. Saving an ACTIVE endpoint through TestApp.save first sends the
 * supported files already in its folder tree, then the ones written later as the watcher reports
 * them. Results are read back as FileUploadReport rows and, for progress, from
 * FileUploadReportModel observer events. The tests cover a normal run with progress, a tree with
 * an unreadable subfolder, and a reply whose status_code is not 200.
 */
package com.belvavo;

import static com.belvavo.TestApp.endPoint;
import static com.belvavo.TestApp.rowsInDb;
import static com.belvavo.TestApp.save;
import static com.belvavo.TestApp.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.enums.FileUploadOp;
import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FailedUploadAttemptEvent;
import com.belvavo.model.FileUploadReportModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.observers.Observer;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUploadTest {

    @TempDir
    Path folder;

    /**
     * JUnit makes a new instance per test method, so each test gets its own server and body list;
     * the server is shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The body of each request the server took, as text.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startApp() throws Exception {
        TestApp.start();
    }

    @AfterEach
    void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The dispatcher is set before start, and every request gets the same reply body.
     */
    private void answer(String json) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                bodies.add(request.getBody().readUtf8());
                return new MockResponse().setBody(json);
            }
        });
        server.start();
    }

    private static long uploadsOf(Path file, String fileUploadOp) {
        return rowsInDb("SELECT COUNT(*) FROM FileUploadReport WHERE file = ? AND fileUploadOp = ?", file.toString(), fileUploadOp);
    }

    @Test
    void savedEndPointUploadsItsSupportedFilesThenNewOnesWithRisingProgress() throws Exception {
        answer("{\"status_code\":200}");
        Path small = Files.writeString(folder.resolve("small.peach-data"), "small file content");
        // 2.5 MiB of zeros in a subfolder, named with the extension in upper case.
        Path big = Files.write(Files.createDirectory(folder.resolve("sub")).resolve("big.PEACH-DATA-INDEX"),
                new byte[5 * 1024 * 1024 / 2]);
        Path text = Files.writeString(folder.resolve("notes.txt"), "not supported");
        Set<Integer> percentages = ConcurrentHashMap.newKeySet();
        // Keeps only the percentages reported for the big file. It is a set, so repeated reports
        // of the same value count once.
        Observer progress = events -> events.forEach(event -> {
            if (event.getItems().get("updatedFileUploadReport") instanceof FileUploadReport report && report.getFile().equals(big)) {
                percentages.add(report.getUploadPercentage());
            }
        });
        SingletonRegistry.getInstance(FileUploadReportModel.class).addObserver(progress);

        save(model -> {
            try {
                model.add(endPoint(server.url("/upload").toString(), folder, 30, EndPointStatus.ACTIVE));
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });

        waitUntil(() -> uploadsOf(small, "SUCCESSFUL") == 1 && uploadsOf(big, "SUCCESSFUL") == 1);
        // Exactly two requests were made, so notes.txt never reached the server.
        assertEquals(2, bodies.size());
        assertTrue(bodies.stream().anyMatch(body -> body.contains("name=\"file\"; filename=\"small.peach-data\"")
                && body.contains("small file content")));
        assertEquals(0, uploadsOf(text, "SUCCESSFUL"));
        // The big file's upload reaches 40, 80 and 100 percent, with no other value reported.
        assertEquals(Set.of(40, 80, 100), percentages);

        Thread.sleep(1500);
        // After the pause, a file written into the watched folder must be sent as a third request.
        Path later = Files.writeString(folder.resolve("later.peach-data"), "written after saving");
        waitUntil(() -> uploadsOf(later, "SUCCESSFUL") == 1);
        assertEquals(3, bodies.size());
    }

    @Test
    void unreadableSubfolderLeavesTheRestOfTheTreeUploadedAndWatched() throws Exception {
        answer("{\"status_code\":200}");
        // Permissions are removed from one folder only, and six readable siblings each hold one
        // supported file.
        Path locked = Files.createDirectory(folder.resolve("locked"));
        List<Path> subfolders = new ArrayList<>();
        for (String name : List.of("a", "b", "c", "d", "e", "f")) {
            subfolders.add(Files.createDirectory(folder.resolve(name)));
            Files.writeString(folder.resolve(name).resolve("first.peach-data"), name);
        }
        Files.setPosixFilePermissions(locked, Set.of());
        // Skipped when the user can still read the folder, as a superuser can.
        assumeFalse(Files.isReadable(locked), "needs a user that cannot read every folder");
        EndPoint endPoint = endPoint(server.url("/upload").toString(), folder, 30, EndPointStatus.ACTIVE);
        try {
            save(model -> model.add(endPoint));
            // Every readable sibling is uploaded even though the walk meets the locked folder.
            waitUntil(() -> subfolders.stream().allMatch(subfolder -> uploadsOf(subfolder.resolve("first.peach-data"), "SUCCESSFUL") == 1));

            Thread.sleep(1500);
            // New files in every sibling must be uploaded too, which shows that each sibling is
            // watched.
            for (Path subfolder : subfolders) {
                Files.writeString(subfolder.resolve("later.peach-data"), "later");
            }
            waitUntil(() -> subfolders.stream().allMatch(subfolder -> uploadsOf(subfolder.resolve("later.peach-data"), "SUCCESSFUL") == 1));
        } finally {
            // Restores access so the temporary folder can be removed after the test.
            Files.setPosixFilePermissions(locked, PosixFilePermissions.fromString("rwx------"));
        }
    }

    @Test
    void answerWithoutStatusCode200EndsFailedAndSchedulesRetry() throws Exception {
        // The server answers 500, so the upload must be reported FAILED.
        answer("{\"status_code\":500}");
        Path file = Files.writeString(folder.resolve("refused.peach-data"), "refused");
        CountDownLatch failedAttempt = new CountDownLatch(1);
        // The handler stays registered and counts only this file's event.
        SingletonRegistry.getInstance(EventQueueManager.class).register(FailedUploadAttemptEvent.class, event -> {
            if (event.getFile().equals(file)) {
                failedAttempt.countDown();
            }
        });

        EndPoint endPoint = endPoint(server.url("/upload").toString(), folder, 30, EndPointStatus.ACTIVE);
        save(model -> model.add(endPoint));

        // Waits up to 15 s for the failed attempt; the FAILED report must then be in both the
        // database and the model.
        assertTrue(failedAttempt.await(15, TimeUnit.SECONDS));
        assertEquals(1, uploadsOf(file, "FAILED"));
        assertTrue(SingletonRegistry.getInstance(FileUploadReportModel.class).fetchAll().stream()
                .anyMatch(report -> report.getFile().equals(file) && report.getFileUploadOp() == FileUploadOp.FAILED));
    }
}
