/*
 * Reads and writes endpoints in the database through a shared Jdbi instance, opening one handle
 * per call. Rows are turned into EndPoint objects by a single mapper that parses the text id back
 * into a UUID. Every Jdbi failure is rethrown as a RepositoryException, so callers deal with one
 * unchecked type.
 */
package com.belvavo.repository;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.types.FileAgeValue;

import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.JdbiException;
import org.jdbi.v3.core.result.RowView;

/**
 * Endpoints in the EndPoint table of the database. Ids are stored as text.
 */
public class DBEndPointRepository {

    /**
     * The Jdbi instance comes from RepositoryScheduler and is shared with the other repositories.
     */
    private final Jdbi jdbi = RepositoryScheduler.getJdbi();

    private DBEndPointRepository() {
    }

    public List<EndPoint> findAll() {
        try {
            // withHandle opens a handle, runs the query and closes the handle again, even when the
            // query throws.
            return jdbi.withHandle(handle -> handle.createQuery("SELECT * FROM EndPoint")
                    .map(DBEndPointRepository::toEndPoint)
                    .list());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    public Optional<EndPoint> findById(UUID id) {
        try {
            // The UUID is bound as text to match the stored column; findOne returns an empty
            // Optional when no row has the id, and a null id fails before any query runs.
            return jdbi.withHandle(handle -> handle.createQuery("SELECT * FROM EndPoint WHERE id = :id")
                    .bind("id", id.toString())
                    .map(DBEndPointRepository::toEndPoint)
                    .findOne());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    /**
     * Inserts a new endpoint or replaces the one with the same id. A name or url that another
     * endpoint already has fails on the table's unique constraints.
     */
    public void save(EndPoint endPoint) {
        try {
            // On an existing id only the listed columns are overwritten, so creationTimestamp
            // keeps the value from the first insert; for example, re-saving an endpoint created on
            // Monday with a new url keeps Monday as its creation time.
            jdbi.useHandle(handle -> handle.createUpdate("""
                            INSERT INTO EndPoint (id, creationTimestamp, lastModified, endPointStatus,
                                                  fileAgeFilterValue, monitoredDirectory, name, url)
                            VALUES (:id, :creationTimestamp, :lastModified, :endPointStatus,
                                    :fileAgeFilterValue, :monitoredDirectory, :name, :url)
                            ON CONFLICT (id) DO UPDATE SET lastModified = excluded.lastModified,
                                endPointStatus = excluded.endPointStatus,
                                fileAgeFilterValue = excluded.fileAgeFilterValue,
                                monitoredDirectory = excluded.monitoredDirectory,
                                name = excluded.name, url = excluded.url
                            """)
                    .bind("id", endPoint.getId().toString())
                    .bind("creationTimestamp", endPoint.getCreationTimestamp())
                    .bind("lastModified", endPoint.getLastModified())
                    .bind("endPointStatus", endPoint.getEndPointStatus())
                    .bind("fileAgeFilterValue", endPoint.getFileAgeFilterValue())
                    .bind("monitoredDirectory", endPoint.getMonitoredDirectory())
                    .bind("name", endPoint.getName())
                    .bind("url", endPoint.getUrl())
                    .execute());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    public void deleteById(UUID id) {
        try {
            // Deleting an id that is not stored affects no rows and is not an error.
            jdbi.useHandle(handle -> handle.createUpdate("DELETE FROM EndPoint WHERE id = :id")
                    .bind("id", id.toString())
                    .execute());
        } catch (JdbiException exception) {
            throw new RepositoryException(exception);
        }
    }

    /**
     * Column names must match the table; a stored id that is not UUID text makes UUID.fromString
     * throw.
     */
    private static EndPoint toEndPoint(RowView row) {
        EndPoint endPoint = new EndPoint(UUID.fromString(row.getColumn("id", String.class)),
                row.getColumn("name", String.class),
                row.getColumn("url", URL.class),
                row.getColumn("monitoredDirectory", Path.class),
                row.getColumn("fileAgeFilterValue", FileAgeValue.class),
                row.getColumn("endPointStatus", EndPointStatus.class));
        // Both timestamps are taken from the row, so a loaded endpoint carries its stored creation
        // and modification times.
        endPoint.setCreationTimestamp(row.getColumn("creationTimestamp", LocalDateTime.class));
        endPoint.setLastModified(row.getColumn("lastModified", LocalDateTime.class));
        return endPoint;
    }
}
