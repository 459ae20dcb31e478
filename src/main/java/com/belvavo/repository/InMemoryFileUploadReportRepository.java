/*
 * Holds upload reports in an insertion-ordered map keyed by id, with every method locked on the
 * instance. Saving an id again replaces its report and keeps its original position.
 */
package com.belvavo.repository;

import com.belvavo.model.entities.FileUploadReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The file upload reports of this run, kept in memory by id.
 */
public class InMemoryFileUploadReportRepository {

    private final Map<UUID, FileUploadReport> fileUploadReports = new LinkedHashMap<>();

    private InMemoryFileUploadReportRepository() {
    }

    public synchronized void save(FileUploadReport fileUploadReport) {
        fileUploadReports.put(fileUploadReport.getId(), fileUploadReport);
    }

    public synchronized Optional<FileUploadReport> findById(UUID id) {
        return Optional.ofNullable(fileUploadReports.get(id));
    }

    /**
     * Returns a copy, so callers can iterate without the lock and later saves do not change it.
     */
    public synchronized List<FileUploadReport> findAll() {
        return new ArrayList<>(fileUploadReports.values());
    }

    public synchronized void deleteById(UUID id) {
        fileUploadReports.remove(id);
    }
}
