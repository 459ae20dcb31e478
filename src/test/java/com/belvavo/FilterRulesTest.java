/*
 * Calls FilterUtil's two filter stages directly against real files. The watcher level judges a
 * path by its extension. The endpoint level judges it by the endpoint's status, its file-age limit
 * and the file's upload history in DBFileUploadReportRepository. TestApp.start runs first, since
 * the filters and repositories come from the started program.
 */
package com.belvavo;

import static com.belvavo.TestApp.endPoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belvavo.constants.Constants;
import com.belvavo.enums.EndPointStatus;
import com.belvavo.enums.FileUploadOp;
import com.belvavo.filter.FilterUtil;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.repository.DBFileUploadReportRepository;
import com.belvavo.singleton.SingletonRegistry;
import com.belvavo.types.FileAgeValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The filters that AppUtil adds at start, as the watcher and the upload scheduler apply them.
 */
class FilterRulesTest {

    @TempDir
    Path folder;

    @BeforeAll
    static void startApp() throws Exception {
        TestApp.start();
    }

    @Test
    void watcherLevelAcceptsOnlySupportedExtensionsInAnyCase() {
        // Both supported extensions pass in any case. A name that only equals the extension, or
        // one with another suffix after it, is refused.
        assertEquals(List.of(true, true, false, false, false),
                List.of("a.peach-data", "b.PEACH-DATA-INDEX", "c.txt", "peach-data", "d.peach-data.bak").stream()
                        .map(name -> FilterUtil.DoAllWatcherLevelFiltering(folder.resolve(name))).toList());
    }

    @Test
    void inactiveEndPointGetsNothing() throws Exception {
        Path file = Files.writeString(folder.resolve("a.peach-data"), "a");
        // Same file and same settings; only the status differs.
        assertTrue(FilterUtil.DoAllEndPointFiltering(endPoint("http://127.0.0.1:9/active", folder, 30, EndPointStatus.ACTIVE), file));
        assertFalse(FilterUtil.DoAllEndPointFiltering(endPoint("http://127.0.0.1:9/inactive", folder, 30, EndPointStatus.INACTIVE), file));
    }

    @Test
    void fileOlderThanTheFileAgeFilterValueIsRefused() throws Exception {
        // Files are stamped with their creation time by the file system, so an old file is taken
        // from the Java installation.
        Path oldFile = Path.of(System.getProperty("java.home"), "release");
        // Age in whole days, from the file's creation time to now.
        Instant created = Files.readAttributes(oldFile, BasicFileAttributes.class).creationTime().toInstant();
        long days = Duration.between(created, Instant.now()).toDays();
        assumeTrue(days >= 2, "needs a file created 2 or more days ago");
        Path newFile = Files.writeString(folder.resolve("new.peach-data"), "n");

        // The limit is one day below the file's age, capped at the largest allowed value. Example:
        // a file made 10 days ago gets a 9-day limit and is refused.
        assertFalse(FilterUtil.DoAllEndPointFiltering(
                endPoint("http://127.0.0.1:9/younger", folder, (int) Math.min(days - 1, Constants.FILE_DAY_FILTER_MAX_VALUE), EndPointStatus.ACTIVE), oldFile));
        // A file just written passes the smallest limit, 1 day.
        assertTrue(FilterUtil.DoAllEndPointFiltering(endPoint("http://127.0.0.1:9/day", folder, 1, EndPointStatus.ACTIVE), newFile));
    }

    @Test
    void fileAgeFilterValueKeepsToOneTo7300Days() {
        FileAgeValue fileAgeValue = new FileAgeValue(30);
        // Values just outside 1 to 7300 at either end throw, and the failed calls leave 30 in
        // place, as the copy shows.
        assertThrows(IllegalArgumentException.class, () -> fileAgeValue.setValue(0));
        assertThrows(IllegalArgumentException.class, () -> fileAgeValue.setValue(7301));
        assertEquals(30, new FileAgeValue(fileAgeValue).getValue());
    }

    @Test
    void fileIsSentAgainOnlyWhenModifiedMoreThanThreeSecondsAfterItsLatestUpload() throws Exception {
        EndPoint endPoint = endPoint("http://127.0.0.1:9/uploaded", folder, 30, EndPointStatus.ACTIVE);
        Path file = Files.writeString(folder.resolve("uploaded.peach-data"), "u");
        // Whole seconds, 10 minutes back, so the +2, +3 and +4 s file times fall exactly on second
        // marks after the upload time.
        LocalDateTime uploadedAt = LocalDateTime.now().withNano(0).minusMinutes(10);
        Instant uploadedInstant = uploadedAt.atZone(ZoneId.systemDefault()).toInstant();
        DBFileUploadReportRepository reports = SingletonRegistry.getInstance(DBFileUploadReportRepository.class);

        // A FAILED report, even one 5 minutes later, does not block the file while no successful
        // upload exists.
        FileUploadReport failed = new FileUploadReport(endPoint, file);
        failed.setFileUploadOp(FileUploadOp.FAILED);
        failed.setCreationTimestamp(uploadedAt.plusMinutes(5));
        reports.save(failed);
        Files.setLastModifiedTime(file, FileTime.from(uploadedInstant.plusSeconds(2)));
        assertTrue(FilterUtil.DoAllEndPointFiltering(endPoint, file));

        FileUploadReport successful = new FileUploadReport(endPoint, file);
        successful.setFileUploadOp(FileUploadOp.SUCCESSFUL);
        successful.setCreationTimestamp(uploadedAt);
        reports.save(successful);
        // With a SUCCESSFUL report at uploadedAt, a change 2 s or 3 s later is refused and one 4 s
        // later is accepted, so only more than 3 s counts.
        assertFalse(FilterUtil.DoAllEndPointFiltering(endPoint, file));
        Files.setLastModifiedTime(file, FileTime.from(uploadedInstant.plusSeconds(3)));
        assertFalse(FilterUtil.DoAllEndPointFiltering(endPoint, file));
        Files.setLastModifiedTime(file, FileTime.from(uploadedInstant.plusSeconds(4)));
        assertTrue(FilterUtil.DoAllEndPointFiltering(endPoint, file));

        // Another endpoint, with its own id and url, has no successful report, so the same +2 s
        // file is accepted for it.
        EndPoint otherUrl = endPoint("http://127.0.0.1:9/other", folder, 30, EndPointStatus.ACTIVE);
        Files.setLastModifiedTime(file, FileTime.from(uploadedInstant.plusSeconds(2)));
        assertTrue(FilterUtil.DoAllEndPointFiltering(otherUrl, file));
    }
}
