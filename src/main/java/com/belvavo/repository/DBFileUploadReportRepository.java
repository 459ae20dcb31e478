/*
 * Saves, finds and deletes upload reports in the database through the shared Jdbi instance, and
 * finds the newest successful or still-running upload of a file to one endpoint url. Each report
 * is stored with its endpoint's name and url, so a report can be read back without looking up the
 * endpoint. Jdbi failures are rethrown as RepositoryException.
 */
package com.belvavo.repository;

import com.belvavo.enums.FileUploadOp;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;

import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.JdbiException;
import org.jdbi.v3.core.result.RowView;

/**
 * File upload reports in the FileUploadReport table of the database, upload percentage included.
 * Ids are stored as text.
 */
public class DBFileUploadReportRepository {

    private final Jdbi jdbi = RepositoryScheduler.getJdbi();

    private DBFileUploadReportRepository() {
    }

    /**
     * Inserts the report or replaces the one with the same id.
     */
    public void save(FileUploadReport fileUploadReport) {
        try {
            // INSERT OR REPLACE removes any row with the same id and inserts the new one, so every
            // column is overwritten, creationTimestamp included; saving the same report again at a
            // new percentage replaces the old row.
            jdbi.useHandle(handle -> handle.createUpdate("""
                            INSERT OR REPLACE INTO FileUploadReport (id, creationTimestamp, uploadPercentage,
                                                                     endPointName, endPointUrl, file, fileUploadOp)
                            VALUES (:id, :creationTimestamp, :uploadPercentage, :endPointName, :endPointUrl, :file,
                                    :fileUploadOp)
                            """)
                    .bind("id", fileUploadReport.getId().toString())
                    .bind("creationTimestamp", fileUploadReport.getCreationTimestamp())
                    .bind("uploadPercentage", fileUploadReport.getUploadPercentage())
                    .bind("endPointName", fileUploadReport.getEndPointName())
                    .bind("endPointUrl", fileUploadReport.getEndPointUrl())
                    .bind("file", fileUploadReport.getFile())
                    .bind("fileUploadOp", fileUploadReport.getFileUploadOp())
                    .execute());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    public Optional<FileUploadReport> findById(UUID id) {
        try {
            // Returns an empty Optional when no report has the id.
            return jdbi.withHandle(handle -> handle.createQuery("SELECT * FROM FileUploadReport WHERE id = :id")
                    .bind("id", id.toString())
                    .map(DBFileUploadReportRepository::toFileUploadReport)
                    .findOne());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    public void deleteById(UUID id) {
        try {
            // An unknown id deletes nothing and raises no error.
            jdbi.useHandle(handle -> handle.createUpdate("DELETE FROM FileUploadReport WHERE id = :id")
                    .bind("id", id.toString())
                    .execute());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    /**
     * @return the newest SUCCESSFUL or UPLOADING report of the file on the endpoint's url
     */
    public Optional<FileUploadReport> fetchLatestSuccessfulOrUploadingOfFileOnEndPoint(Path file, EndPoint endPoint) {
        try {
            // Matches on the endpoint's url, not its name, and keeps only the two listed
            // operations; sorting newest first with LIMIT 1 leaves at most one row for findOne,
            // and no matching report gives an empty Optional.
            return jdbi.withHandle(handle -> handle.createQuery("""
                            SELECT * FROM FileUploadReport
                            WHERE file = :file AND endPointUrl = :endPointUrl
                              AND fileUploadOp IN (:successful, :uploading)
                            ORDER BY creationTimestamp DESC LIMIT 1
                            """)
                    .bind("file", file)
                    .bind("endPointUrl", endPoint.getUrl())
                    .bind("successful", FileUploadOp.SUCCESSFUL)
                    .bind("uploading", FileUploadOp.UPLOADING)
                    .map(DBFileUploadReportRepository::toFileUploadReport)
                    .findOne());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    /**
     * A NULL upload percentage reads back as 0; for example, a row saved without a percentage
     * shows 0 in the upload table.
     */
    private static FileUploadReport toFileUploadReport(RowView row) {
        return FileUploadReport.builder()
                .id(UUID.fromString(row.getColumn("id", String.class)))
                .creationTimestamp(row.getColumn("creationTimestamp", LocalDateTime.class))
                .endPointName(row.getColumn("endPointName", String.class))
                .endPointUrl(row.getColumn("endPointUrl", URL.class))
                .uploadPercentage(Optional.ofNullable(row.getColumn("uploadPercentage", Integer.class)).orElse(0))
                .file(row.getColumn("file", Path.class))
                .fileUploadOp(row.getColumn("fileUploadOp", FileUploadOp.class))
                .build();
    }
}
