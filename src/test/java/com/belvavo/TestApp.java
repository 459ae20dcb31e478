/*
 * Shared helpers for the test classes. start boots the program once per JVM, and later calls
 * return at once, so every class shares one running program and its database. The other helpers
 * build endpoints, save model changes through EndPointController, poll conditions, run code on the
 * Swing event thread and count database rows.
 */
package com.belvavo;

import static org.junit.jupiter.api.Assertions.fail;

import com.belvavo.constants.Constants;
import com.belvavo.controller.EndPointController;
import com.belvavo.enums.EndPointStatus;
import com.belvavo.gui.windows.SettingsWindow;
import com.belvavo.model.TemporaryEndPointModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.repository.RepositoryScheduler;
import com.belvavo.singleton.SingletonRegistry;
import com.belvavo.types.FileAgeValue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run as its own main method does (with --startup, so its windows
 * stay hidden), on an empty data folder.
 */
final class TestApp {

    /**
     * Guarded by the lock of start.
     */
    private static boolean started;

    private TestApp() {
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before the work, so a start that throws is not tried again.
        started = true;
        Path resources = Path.of(Constants.RESOURCE_FOLDER);
        if (Files.exists(resources)) {
            try (Stream<Path> paths = Files.walk(resources)) {
                // Reverse order puts every entry before its parent folder, so each folder is
                // already empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        App.main(new String[]{"--startup"});
        // Returns once a SettingsWindow has been added to appWindows, which is read on the event
        // thread.
        waitUntil(() -> onEdt(() -> AppUtil.appWindows.stream().anyMatch(w -> w instanceof SettingsWindow)));
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 15 s. The condition is checked at least once, and a slow
        // condition can run past the deadline by one call.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Condition not met within 15 seconds");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs the call through invokeAndWait, hands its result back and wraps any exception in
     * IllegalStateException. Like invokeAndWait, it cannot be called from the event thread itself.
     */
    static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception exception) {
                    throw new IllegalStateException(exception);
                }
            });
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        return result.get();
    }

    static EndPoint endPoint(String url, Path directory, int fileAgeDays, EndPointStatus status) throws Exception {
        // A random name keeps every endpoint distinct under the duplicate-name rule, across tests
        // and across runs.
        return new EndPoint("endpoint-" + UUID.randomUUID(), new URL(url), directory,
                new FileAgeValue(fileAgeDays), status);
    }

    /**
     * Makes the changes on a fresh settings table model and saves them as the Save button does.
     */
    static String save(Consumer<TemporaryEndPointModel> changes) {
        TemporaryEndPointModel model = new TemporaryEndPointModel();
        changes.accept(model);
        return SingletonRegistry.getInstance(EndPointController.class).saveEndPoints(model).getResponse();
    }

    static int rowsInDb(String sql, Object... values) {
        // Binds the values by position from 0 and expects exactly one integer row, as a COUNT
        // query gives.
        return RepositoryScheduler.getJdbi().withHandle(handle -> {
            var query = handle.select(sql);
            for (int i = 0; i < values.length; i++) {
                query.bind(i, values[i]);
            }
            return query.mapTo(Integer.class).one();
        });
    }
}
