package com.belvavo.repository;

import com.belvavo.constants.Constants;
import com.belvavo.types.FileAgeValue;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.Getter;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.argument.AbstractArgumentFactory;
import org.jdbi.v3.core.argument.Argument;
import org.jdbi.v3.core.argument.ArgumentFactory;
import org.jdbi.v3.core.config.ConfigRegistry;
import org.jdbi.v3.core.mapper.ColumnMapper;
import org.jdbi.v3.core.mapper.ColumnMapperFactory;

public class RepositoryScheduler {
    /**
     * A single-thread pool, so tasks posted through postTask run one at a time in submission order
     * and database writes never overlap.
     */
    private final static ExecutorService writeTasks;

    @Getter
    private final static Jdbi jdbi;

    static {
        writeTasks = Executors.newFixedThreadPool(1);

        new java.io.File(Constants.PERSISTENCE_FOLDER).mkdirs();
        String jdbcUrl = "jdbc:sqlite:" + Constants.LUDUM_PERSISTENCE_FILE;
        // The first connection is opened by CreateTables below, while this class is still loading.
        jdbi = Jdbi.create(jdbcUrl);

        // Tables are created before the converters are registered. The DDL binds no arguments, so
        // it does not depend on them.
        CreateTables();
        registerConverters();
    }

    /**
     * Adds support for jdbi to use custom types:
     * <li>Fields like FileAgeValue,Path,URL will be stored as Strings on db!</li>
     */
    private static void registerConverters() {
        // Register Path, FileAgeValue, URL converters
        // For writing to db
        jdbi.registerArgument(new ArgumentFactory() {
            @Override
            public Optional<Argument> build(Type type, Object value, ConfigRegistry config) {
                // The argument is chosen by the runtime value. A null value matches none of these
                // and falls through to Jdbi's other argument factories.
                if (value instanceof FileAgeValue fileAgeValue) { // For writing FileAgeValue type on database
                    return Optional.of((pos, stmt, ctx) -> stmt.setString(pos, fileAgeValue.toString()));
                } else if (value instanceof Path path) { // For writing Path type on database
                    return Optional.of((pos, stmt, ctx) -> stmt.setString(pos, path.toString()));
                }

                // Any other type is left to Jdbi's built-in handling.
                return Optional.empty();
            }
        });
        // For writing URL type on database. Jdbi prepares its own URL argument (setURL, which the
        // SQLite driver does not implement) ahead of the factory above, so URL needs a preparable
        // factory of its own.
        jdbi.registerArgument(new AbstractArgumentFactory<URL>(Types.VARCHAR) {
            @Override
            protected Argument build(URL url, ConfigRegistry config) {
                return (pos, stmt, ctx) -> stmt.setString(pos, url.toString());
            }
        });

        // For reading from db
        jdbi.registerColumnMapper(new ColumnMapperFactory() {
            @Override
            public Optional<ColumnMapper<?>> build(Type type, ConfigRegistry config) {

                // Mappers are matched on the exact requested type. A SQL NULL maps to null rather
                // than throwing.
                if (type == Path.class) {
                    return Optional.of((rs, columnNumber, ctx) -> {
                        String value = rs.getString(columnNumber);
                        return value != null ? Path.of(value) : null;
                    });
                } else if (type == FileAgeValue.class) {
                    return Optional.of((rs, columnNumber, ctx) -> {
                        String value = rs.getString(columnNumber);
                        // Reading parses the stored text with Integer.valueOf, so
                        // FileAgeValue.toString must produce a plain integer for values to
                        // round-trip. Any other text throws NumberFormatException.
                        return value != null ? new FileAgeValue(Integer.valueOf(value)) : null;
                    });
                } else if (type == URL.class) {

                    return Optional.of((rs, columnNumber, ctx) -> {
                        String value = rs.getString(columnNumber);
                        try {
                            return value != null ? new URL(value) : null;
                        } catch (MalformedURLException e) {
                            // A malformed stored URL fails the whole query with an unchecked
                            // exception.
                            throw new RuntimeException(e);
                        }
                    });
                }
                return Optional.empty();
            }
        });

    }


    //Creates needed tables at launch for db
    private static void CreateTables() {
        jdbi.useHandle(handle -> {
            // IF NOT EXISTS lets this run at every launch, but an existing table keeps its old
            // columns. The check lists must name every constant of the matching enum, or inserts
            // of a missing constant fail. Name and url are unique, so two EndPoints sharing either
            // value are rejected with a constraint error.
            handle.execute("""
                                   CREATE TABLE IF NOT EXISTS EndPoint (
                                           id blob not null,
                                           creationTimestamp timestamp,
                                           lastModified timestamp,
                                           endPointStatus varchar(255) check (endPointStatus in ('ACTIVE','INACTIVE')),
                                           fileAgeFilterValue integer,
                                           monitoredDirectory varchar(255),
                                           name varchar(255) unique,
                                           url varchar(255) unique,
                                           primary key (id)
                                       )
                            """);

            handle.execute("""
                                   CREATE TABLE IF NOT EXISTS FileUploadReport (
                                                                               id blob not null,
                                                                               creationTimestamp timestamp,
                                                                               uploadPercentage integer,
                                                                               endPointName varchar(255),
                                                                               endPointUrl varchar(255),
                                                                               file varchar(255),
                                                                               fileUploadOp varchar(255) check (fileUploadOp in ('SUCCESSFUL','UPLOADING','FAILED')),
                                                                               primary key (id)
                                                                           )
                            """);
            // A FileUploadReport table made before it had the uploadPercentage column gets it here.
            if (handle.createQuery("SELECT COUNT(*) FROM pragma_table_info('FileUploadReport') WHERE name = :column")
                    .bind("column", "uploadPercentage").mapTo(Integer.class).one() == 0) {
                handle.execute("ALTER TABLE FileUploadReport ADD COLUMN uploadPercentage integer");
            }

            handle.execute("""
                                   CREATE TABLE IF NOT EXISTS FileWatchReport (
                                                                 id blob not null,
                                                                 creationTimestamp timestamp,
                                                                 file varchar(255),
                                                                 fileEventOp varchar(255) check (fileEventOp in ('CREATED','MODIFIED','DELETED')),
                                                                 primary key (id)
                                             )
                            """);
        });
    }


    /**
     * Adds the given Runnable to a write queue to be executed on separate thread,sequentially!
     *
     * @param task     the data access operation to run
     * @param waitFlag true if should wait for task to finish!If used,must wrapped from a try-catch for interrupted
     *                 exception.
     * @throws ExecutionException   if the task failed while waiting for it
     * @throws InterruptedException if interrupted while waiting for the task
     */
    public static void postTask(Runnable task, boolean waitFlag) throws ExecutionException, InterruptedException {

        //This way execution of data access is done sequentially on another thread
        Future<?> future = writeTasks.submit(task);

        //Wait for task to be executed if needed
        if (waitFlag)
            future.get();
    }
}
