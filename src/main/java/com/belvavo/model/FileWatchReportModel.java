/*
 * Records file watch reports derived from file action events. The constructor subscribes to
 * FileActionEvent on the EventQueueManager, and each event is turned into a new FileWatchReport
 * and passed to add. add posts a database save, then stores the report in memory and notifies
 * observers whether or not the save failed. Lookups use memory first with a database fallback, and
 * this class offers no update or delete.
 */
package com.belvavo.model;

import com.belvavo.enums.ObserverEventType;
import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FileActionEvent;
import com.belvavo.events.type.ObserverEvent;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.FileWatchReport;
import com.belvavo.observers.Observable;
import com.belvavo.observers.Observer;
import com.belvavo.observers.ObserverManager;
import com.belvavo.repository.DBFileWatchReportRepository;
import com.belvavo.repository.InMemoryFileWatchReportRepository;
import com.belvavo.repository.RepositoryScheduler;
import com.belvavo.singleton.SingletonRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWatchReportModel implements Observable {

    private static Logger logger = LoggerFactory.getLogger(FileWatchReportModel.class);

    private final EventQueueManager eventQueueManager;
    private ObserverManager observerManager;
    private InMemoryFileWatchReportRepository inMemoryFileWatchReportRepository;
    private DBFileWatchReportRepository dbFileWatchReportRepository;

    /**
     * The subscription is made as soon as the instance is built, so events start producing reports
     * from then on.
     */
    private FileWatchReportModel() {
        this.inMemoryFileWatchReportRepository = SingletonRegistry.getInstance(InMemoryFileWatchReportRepository.class);
        this.dbFileWatchReportRepository = SingletonRegistry.getInstance(DBFileWatchReportRepository.class);
        this.eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);
        this.observerManager = SingletonRegistry.getInstance(ObserverManager.class);

        eventQueueManager.register(FileActionEvent.class, event -> {
            add(new FileWatchReport(event.getFilePath(), event.getFileEventOp()));
        });
    }

    /**
     * A database failure is only logged. The in-memory save, the success log line and the
     * ITEM_ADDED event still follow, so a report can be in memory without being in the database.
     */
    public void add(FileWatchReport entity) {

        FileWatchReport addCopy = new FileWatchReport(entity);
        try {
            RepositoryScheduler.postTask(() -> dbFileWatchReportRepository.save(addCopy), true);
        } catch (RepositoryException | ExecutionException | InterruptedException exception) {
            logger.error("Failed to add FileWatchReport with id:{} to database due to:{}", entity.getId(), exception.getMessage());
        }

        inMemoryFileWatchReportRepository.save(addCopy);
        logger.info("Successfully add FileWatchReport with id:{} to memory", entity.getId());
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_ADDED, this, Map.of("createdFileWatchReport", new FileWatchReport(addCopy)))));

    }

    /**
     * Memory first, then the database. A database error is logged and treated like a miss, so the
     * result is null.
     */
    public FileWatchReport fetchById(UUID id) {

        Optional<FileWatchReport> toBeReturned = inMemoryFileWatchReportRepository.findById(id);

        if (toBeReturned.isEmpty()) {
            try {
                toBeReturned = this.dbFileWatchReportRepository.findById(id);
            } catch (RepositoryException exception) {
                logger.error("Failed to fetch FileWatchReport with id:{} from database due to:{}", id, exception.getMessage());
            }
        }

        return toBeReturned.map(FileWatchReport::new).orElse(null);
    }

    /**
     * Only the in-memory store is read. This class never loads it from the database, so it holds
     * what add has stored plus anything else put into that repository.
     */
    public List<FileWatchReport> fetchAll() {
        List<FileWatchReport> returnList = new ArrayList<>();
        this.inMemoryFileWatchReportRepository.findAll().forEach(fileWatchReport -> returnList.add(new FileWatchReport(fileWatchReport)));

        logger.info("Successfully fetched FileWatchReports.");
        return returnList;
    }


    /**
     * Registers the observer without replaying existing reports to it.
     */
    @Override
    public void addObserver(Observer observer) {

        this.observerManager.register(this,observer);
    }
}
