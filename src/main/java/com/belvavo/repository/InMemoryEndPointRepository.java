/*
 * Keeps endpoints in an insertion-ordered map keyed by id and turns each change into folder
 * events. save and deleteById change the map first, then count the endpoints left on the affected
 * folders through getEndPointsByDirectory and post to the EventQueueManager taken from
 * SingletonRegistry at construction. A folder is announced when its count rises to one and
 * withdrawn when it falls to zero, so listeners see one add and one remove per folder however many
 * endpoints share it. Every method locks the instance, and the nested calls re-enter the same
 * lock.
 */
package com.belvavo.repository;

import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FirstEndPointTiedToPathAddedEvent;
import com.belvavo.events.type.LastEndPointTiedToPathRemovedEvent;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Endpoints kept in memory by id. It also keeps track of the folders the endpoints monitor: a
 * folder that gets its first endpoint is posted as FirstEndPointTiedToPathAddedEvent, one that
 * loses its last as LastEndPointTiedToPathRemovedEvent.
 */
public class InMemoryEndPointRepository {

    private final Map<UUID, EndPoint> endPoints = new LinkedHashMap<>();
    private final EventQueueManager eventQueueManager;

    private InMemoryEndPointRepository() {
        this.eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);
    }

    public synchronized void save(EndPoint endPoint) {
        // The map is updated before any counting, so the counts below already reflect the
        // replacement.
        EndPoint old = endPoints.put(endPoint.getId(), endPoint);
        Path directory = endPoint.getMonitoredDirectory();
        // Same id and same folder leaves every folder count unchanged, so no event is posted.
        if (old != null && old.getMonitoredDirectory().equals(directory)) {
            return;
        }
        // Example: an endpoint moved from /x to /y while no other uses /x posts the removal for
        // /x. If one other endpoint already watches /y, the count there is 2 and no add is posted.
        if (old != null && getEndPointsByDirectory(old.getMonitoredDirectory()).isEmpty()) {
            eventQueueManager.post(new LastEndPointTiedToPathRemovedEvent(old.getMonitoredDirectory()));
        }
        if (getEndPointsByDirectory(directory).size() == 1) {
            eventQueueManager.post(new FirstEndPointTiedToPathAddedEvent(directory));
        }
    }

    public synchronized Optional<EndPoint> findById(UUID id) {
        return Optional.ofNullable(endPoints.get(id));
    }

    public synchronized List<EndPoint> findAll() {
        return new ArrayList<>(endPoints.values());
    }

    public synchronized void deleteById(UUID id) {
        EndPoint removed = endPoints.remove(id);
        // An unknown id removes nothing and posts nothing.
        if (removed != null && getEndPointsByDirectory(removed.getMonitoredDirectory()).isEmpty()) {
            eventQueueManager.post(new LastEndPointTiedToPathRemovedEvent(removed.getMonitoredDirectory()));
        }
    }

    public synchronized int getSize() {
        return endPoints.size();
    }

    public synchronized List<EndPoint> getEndPointsByDirectory(Path directory) {
        return endPoints.values().stream()
                .filter(endPoint -> endPoint.getMonitoredDirectory().equals(directory))
                .toList();
    }
}
