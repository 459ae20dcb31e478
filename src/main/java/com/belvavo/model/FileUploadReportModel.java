/*
 * Tracks file upload reports, mainly in memory. add stores only in the in-memory repository, and
 * within this class a report reaches the database only through update, when its upload operation
 * changes. Reads check memory first and fall back to the database, except
 * fetchLatestSuccessfullOrUploadingReport, which queries the database directly. Registered
 * observers receive add, delete and update events; unlike endpoints, existing reports are not
 * replayed to new observers.
 */
package com.belvavo.model;

import com.belvavo.enums.ObserverEventType;
import com.belvavo.events.type.ObserverEvent;
import com.belvavo.exceptions.ModelException;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.model.entities.FileUploadReport;
import com.belvavo.observers.Observable;
import com.belvavo.observers.Observer;
import com.belvavo.observers.ObserverManager;
import com.belvavo.repository.DBFileUploadReportRepository;
import com.belvavo.repository.InMemoryFileUploadReportRepository;
import com.belvavo.repository.RepositoryScheduler;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadReportModel implements Observable {

    private static Logger logger = LoggerFactory.getLogger(FileUploadReportModel.class);

    private ObserverManager observerManager;
    private InMemoryFileUploadReportRepository inMemoryFileUploadReportRepository;
    private DBFileUploadReportRepository dbFileUploadReportRepository;

    /**
     * Unlike EndPointModel, nothing is loaded from the database here, so the in-memory store
     * starts with whatever the repository already holds.
     */
    private FileUploadReportModel() {
        this.observerManager = SingletonRegistry.getInstance(ObserverManager.class);
        this.inMemoryFileUploadReportRepository = SingletonRegistry.getInstance(InMemoryFileUploadReportRepository.class);
        this.dbFileUploadReportRepository = SingletonRegistry.getInstance(DBFileUploadReportRepository.class);
    }

    /**
     * No database task is posted here; the report exists only in memory until a later update
     * persists it.
     */
    public void add(FileUploadReport entity) {
        FileUploadReport addCopy = new FileUploadReport(entity);
        inMemoryFileUploadReportRepository.save(addCopy);

        logger.info("Successfully added FileUploadReport with id:{} to memory", entity.getId());
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_ADDED, this, Map.of("createdFileUploadReport", new FileUploadReport(addCopy)))));
    }

    /**
     * A database failure is logged and swallowed, so the Optional from memory stays empty and the
     * caller gets null, the same as for an unknown id.
     */
    public FileUploadReport fetchById(UUID id) {

        Optional<FileUploadReport> toBeReturned = inMemoryFileUploadReportRepository.findById(id);

        if (toBeReturned.isEmpty()) {
            try {
                toBeReturned = this.dbFileUploadReportRepository.findById(id);
            } catch (RepositoryException exception) {
                logger.error("Failed to fetch FileUploadReport with id:{} from database due to:{}", id, exception.getMessage());
            }
        }
        return toBeReturned.map(FileUploadReport::new).orElse(null);
    }

    /**
     * Reads only the in-memory store, so reports that exist only in the database are not included.
     */
    public List<FileUploadReport> fetchAll() {
        List<FileUploadReport> returnList = new ArrayList<>();
        this.inMemoryFileUploadReportRepository.findAll().forEach(fileUploadReport -> returnList.add(new FileUploadReport(fileUploadReport)));

        logger.info("Successfully fetched FileUploadReports.");
        return returnList;
    }

    /**
     * A failed database delete throws ModelException before the in-memory entry is removed,
     * keeping the two stores aligned.
     */
    public void delete(UUID id) {

        FileUploadReport toBeDeleted = fetchById(id);
        try {
            RepositoryScheduler.postTask(() -> dbFileUploadReportRepository.deleteById(id), true);
        } catch (RepositoryException | ExecutionException | InterruptedException exception) {
            logger.error("Failed to delete FileUploadReport with id:{} due to:{}", id, exception.getMessage());
            throw new ModelException(exception.getMessage(), exception);
        }

        inMemoryFileUploadReportRepository.deleteById(id);
        logger.info("Successfully deleted FileUploadReport with id:{}", id);
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_DELETED, this, Map.of("deletedFileUploadReport", toBeDeleted))));
    }

    /**
     * The report must already be in the in-memory repository; otherwise Optional.get throws
     * NoSuchElementException before anything is written.
     */
    public void update(FileUploadReport entity) {
        FileUploadReport updateCopy = new FileUploadReport(entity);
        FileUploadReport old = inMemoryFileUploadReportRepository.findById(updateCopy.getId()).get();

        // Only persist when the upload operation changed
        if (old.getFileUploadOp() != updateCopy.getFileUploadOp()) {
            try {
                RepositoryScheduler.postTask(() -> dbFileUploadReportRepository.save(updateCopy), true);
            } catch (RepositoryException | ExecutionException | InterruptedException exception) {
                // A failed save is only logged. The in-memory save and the notification below
                // still happen, so memory can then differ from the database.
                logger.error("Failed to update FileWatchReport with id:{} to database due to:{}", entity.getId(), exception.getMessage());
            }
        }

        inMemoryFileUploadReportRepository.save(updateCopy);
        // The event carries both the stored old instance and a new one built from the update, so
        // observers can see what changed.
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_UPDATED, this, Map.of("oldFileUploadReport", old, "updatedFileUploadReport", new FileUploadReport(updateCopy)))));

    }

    /**
     * Only registers the observer; reports already in memory are not sent to it.
     */
    @Override
    public void addObserver(Observer observer) {
        this.observerManager.register(this,observer);
    }

    /**
     * Queries the database directly, bypassing memory. A repository failure returns
     * Optional.empty(), which callers cannot tell apart from "no matching report".
     */
    public Optional<FileUploadReport> fetchLatestSuccessfullOrUploadingReport(Path file, EndPoint endPoint){
        try {
            return dbFileUploadReportRepository.fetchLatestSuccessfulOrUploadingOfFileOnEndPoint(file,endPoint);
        } catch (RepositoryException e) {
            logger.error("Failed to fetch latest successfull upload of file:{}to EndPoint{} due to:{}",file.toString(),endPoint.getName(),e.getMessage());
            return Optional.empty();
        }
    }
}
