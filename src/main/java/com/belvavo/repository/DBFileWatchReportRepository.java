/*
 * Saves and finds file watch reports in the database through the shared Jdbi instance, mapping
 * each row back into a FileWatchReport built from its stored columns. Jdbi failures are rethrown
 * as RepositoryException.
 */
package com.belvavo.repository;

import com.belvavo.enums.FileEventOp;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.FileWatchReport;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.JdbiException;
import org.jdbi.v3.core.result.RowView;

/**
 * File watch reports in the FileWatchReport table of the database. Ids are stored as text.
 */
public class DBFileWatchReportRepository {

    private final Jdbi jdbi = RepositoryScheduler.getJdbi();

    private DBFileWatchReportRepository() {
    }

    public void save(FileWatchReport fileWatchReport) {
        try {
            // INSERT OR REPLACE overwrites the whole row when the id already exists.
            jdbi.useHandle(handle -> handle.createUpdate("""
                            INSERT OR REPLACE INTO FileWatchReport (id, creationTimestamp, file, fileEventOp)
                            VALUES (:id, :creationTimestamp, :file, :fileEventOp)
                            """)
                    .bind("id", fileWatchReport.getId().toString())
                    .bind("creationTimestamp", fileWatchReport.getCreationTimestamp())
                    .bind("file", fileWatchReport.getFile())
                    .bind("fileEventOp", fileWatchReport.getFileEventOp())
                    .execute());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    public Optional<FileWatchReport> findById(UUID id) {
        try {
            // The id is bound as text; a missing id gives an empty Optional.
            return jdbi.withHandle(handle -> handle.createQuery("SELECT * FROM FileWatchReport WHERE id = :id")
                    .bind("id", id.toString())
                    .map(DBFileWatchReportRepository::toFileWatchReport)
                    .findOne());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    /**
     * Column names must match the table; the id text is parsed back into a UUID, and a value that
     * is not UUID text throws.
     */
    private static FileWatchReport toFileWatchReport(RowView row) {
        return FileWatchReport.builder()
                .id(UUID.fromString(row.getColumn("id", String.class)))
                .creationTimestamp(row.getColumn("creationTimestamp", LocalDateTime.class))
                .file(row.getColumn("file", Path.class))
                .fileEventOp(row.getColumn("fileEventOp", FileEventOp.class))
                .build();
    }
}
