/*
 * Holds watch reports in an insertion-ordered map keyed by id, with every method locked on the
 * instance. There is no delete, so reports stay for the life of the instance.
 */
package com.belvavo.repository;

import com.belvavo.model.entities.FileWatchReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The file watch reports of this run, kept in memory by id.
 */
public class InMemoryFileWatchReportRepository {

    private final Map<UUID, FileWatchReport> fileWatchReports = new LinkedHashMap<>();

    /**
     * Private, so instances can only be made through reflection, as SingletonRegistry.getInstance
     * does.
     */
    private InMemoryFileWatchReportRepository() {
    }

    public synchronized void save(FileWatchReport fileWatchReport) {
        fileWatchReports.put(fileWatchReport.getId(), fileWatchReport);
    }

    public synchronized Optional<FileWatchReport> findById(UUID id) {
        return Optional.ofNullable(fileWatchReports.get(id));
    }

    public synchronized List<FileWatchReport> findAll() {
        return new ArrayList<>(fileWatchReports.values());
    }
}
