/*
 * Keeps endpoints in two stores: a database repository for persistence and an in-memory repository
 * that serves reads, filled from the database when the instance is built. Each change (add,
 * delete, update) is first handed to RepositoryScheduler.postTask as a database task. Only if that
 * call does not throw does the in-memory store change and do observers get one ITEM_ADDED,
 * ITEM_DELETED or ITEM_UPDATED event. Callers and events receive new EndPoint instances built from
 * stored ones rather than the stored objects themselves.
 */
package com.belvavo.model;

import com.belvavo.enums.ObserverEventType;
import com.belvavo.events.type.ObserverEvent;
import com.belvavo.exceptions.ModelException;
import com.belvavo.exceptions.RepositoryException;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.observers.Observable;
import com.belvavo.observers.Observer;
import com.belvavo.observers.ObserverManager;
import com.belvavo.repository.DBEndPointRepository;
import com.belvavo.repository.InMemoryEndPointRepository;
import com.belvavo.repository.RepositoryScheduler;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is private; other code here obtains the instance through
 * SingletonRegistry.getInstance(EndPointModel.class).
 */
public class EndPointModel implements Observable {
    private static Logger logger = LoggerFactory.getLogger(EndPointModel.class);

    private InMemoryEndPointRepository inMemoryEndPointRepository;
    private DBEndPointRepository dbEndPointRepository;
    private ObserverManager observerManager;

    /**
     * All three collaborators must be resolved before loadFromDb runs, because it uses each of
     * them.
     */
    private EndPointModel() {
        this.inMemoryEndPointRepository = SingletonRegistry.getInstance(InMemoryEndPointRepository.class);
        this.dbEndPointRepository = SingletonRegistry.getInstance(DBEndPointRepository.class);
        this.observerManager = SingletonRegistry.getInstance(ObserverManager.class);
        loadFromDb();
    }

    private void loadFromDb() {

        List<EndPoint> endPointList;
        try {
            endPointList = this.dbEndPointRepository.findAll();

        } catch (RepositoryException e) {
            // If the database read fails, the method returns here, so the in-memory store stays
            // empty and no events are sent.
            logger.error("Failed to fetch EndPoints due to{}", e.getMessage());
            return;
        }

        // Events are collected first and sent in a single notifyObservers call after every
        // endpoint is already in memory.
        List<ObserverEvent> observerEvents = new ArrayList<>();

        endPointList.forEach(endPoint -> {
            inMemoryEndPointRepository.save(endPoint);
            observerEvents.add(new ObserverEvent(ObserverEventType.ITEM_ADDED, this, Map.of("createdEndPoint", endPoint)));
        });
        logger.info("Loaded EndPoints from database.");

        observerManager.notifyObservers(observerEvents);
    }

    /**
     * The database write comes first. If postTask throws, the error is wrapped in a
     * ModelException, which must be unchecked since add declares no throws clause. The in-memory
     * store is then left untouched.
     */
    public void add(EndPoint entity) {

        // The same toBeSaved instance goes to both repositories, while the event receives a
        // further new EndPoint.
        EndPoint toBeSaved = new EndPoint(entity);
        try {
            RepositoryScheduler.postTask(() -> dbEndPointRepository.save(toBeSaved), true);
        } catch (RepositoryException | ExecutionException | InterruptedException exception) {
            logger.error("Failed to add EndPoint with name:{} to database due to:{}", entity.getName(), exception.getMessage());
            throw new ModelException(exception.getMessage(), exception);
        }

        inMemoryEndPointRepository.save(toBeSaved);
        logger.info("Successfully added EndPoint with name:{} to the database.", entity.getName());
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_ADDED, this, Map.of("createdEndPoint", new EndPoint(toBeSaved)))));
    }

    public boolean isThereAnyEndPoint(){
        // Looks only at the in-memory store, which holds what loadFromDb and the write methods put
        // there.
        return inMemoryEndPointRepository.getSize()!=0;
    }

    /**
     * Checks memory first and falls back to the database on a miss. A database hit is returned but
     * not saved into memory. A database failure becomes a ModelException, and an id found in
     * neither store yields null.
     */
    public EndPoint fetchById(UUID id) {

        Optional<EndPoint> toBeReturned = inMemoryEndPointRepository.findById(id);

        if (toBeReturned.isEmpty()) {
            try {
                toBeReturned = this.dbEndPointRepository.findById(id);
            } catch (RepositoryException exception) {
                logger.error("Failed to add EndPoint with id:{} from database due to:{}", id, exception.getMessage());
                throw new ModelException(exception.getMessage(), exception);
            }
        }

        return toBeReturned.map(EndPoint::new).orElse(null);
    }

    public List<EndPoint> fetchAll() {
        List<EndPoint> returnList = new ArrayList<>();
        this.inMemoryEndPointRepository.findAll().forEach(endPoint -> returnList.add(new EndPoint(endPoint)));
        return returnList;
    }

    /**
     * fetchById runs before the deletion so the event can carry the endpoint's prior state. It can
     * throw ModelException before anything is deleted.
     */
    public void delete(UUID id) {

        EndPoint toBeDeleted = fetchById(id);
        try {
            RepositoryScheduler.postTask(() -> dbEndPointRepository.deleteById(id), true);
        } catch (ExecutionException | InterruptedException | RepositoryException exception) {
            logger.error("Failed to delete EndPoint with id:{},due to{}", id, exception.getMessage());
            throw new ModelException(exception.getMessage(), exception);
        }

        inMemoryEndPointRepository.deleteById(id);
        logger.info("Successfully deleted EndPoint with id:{} to the database.", id);
        // toBeDeleted is null for an unknown id; Collections.singletonMap accepts a null value,
        // whereas Map.of would throw NullPointerException.
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_DELETED, this, Collections.singletonMap("deletedEndPoint", toBeDeleted))));
    }

    public void update(EndPoint updateEntity) {

        EndPoint updateCopy = new EndPoint(updateEntity);
        // The old state is read before the write so observers can compare it with the new one.
        EndPoint oldEndPoint = fetchById(updateEntity.getId());
        try {
            RepositoryScheduler.postTask(() -> dbEndPointRepository.save(updateEntity), true);
        } catch (ExecutionException | InterruptedException | RepositoryException exception) {
            logger.error("Failed to update EndPoint with id:{},due to{}", updateCopy.getId(), exception.getMessage());
            throw new ModelException(exception.getMessage(), exception);
        }

        inMemoryEndPointRepository.save(updateCopy);
        logger.info("Successfully updated EndPoint with name:{} in database.", updateEntity.getName());
        // A map that takes the null oldEndPoint of an id that was not stored before.
        Map<String, Object> items = new HashMap<>();
        items.put("newEndPoint", new EndPoint(updateCopy));
        items.put("oldEndPoint", oldEndPoint);
        observerManager.notifyObservers(List.of(new ObserverEvent(ObserverEventType.ITEM_UPDATED, this, items)));
    }

    /**
     * Delegates straight to the in-memory repository and returns its result as is, without
     * building new instances the way fetchAll does.
     */
    public List<EndPoint> getEndPointsByDirectory(Path directory) {
        return this.inMemoryEndPointRepository.getEndPointsByDirectory(directory);
    }

    /**
     * After registering, every endpoint currently in memory is replayed as ITEM_ADDED to this one
     * observer only. This lets a late observer build the same picture the earlier observers got
     * from loadFromDb and add.
     */
    @Override
    public void addObserver(Observer observer) {

        this.observerManager.register(this, observer);

        List<ObserverEvent> observerEvents = new ArrayList<>();
        inMemoryEndPointRepository.findAll().forEach(endPoint -> observerEvents.add(new ObserverEvent(ObserverEventType.ITEM_ADDED, this, Map.of("createdEndPoint", new EndPoint(endPoint)))));

        this.observerManager.notifyOneObserver(observer, observerEvents);
    }
}
