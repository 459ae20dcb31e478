/*
 * Value object pairing a change type, its source Observable and a map of named items. It does not
 * extend AppEvent, so EventQueueManager.post cannot accept it. The items map is kept as passed,
 * without a copy.
 */
package com.belvavo.events.type;

import com.belvavo.enums.ObserverEventType;
import com.belvavo.observers.Observable;

import java.util.Map;

public class ObserverEvent {
    private final ObserverEventType observerEventType;
    private final Observable observable;
    private final Map<String, Object> items;

    public ObserverEvent(ObserverEventType observerEventType, Observable observable, Map<String, Object> items) {
        this.observerEventType = observerEventType;
        this.observable = observable;
        this.items = items;
    }

    public ObserverEventType getEventType() {
        return observerEventType;
    }

    public Observable getObservable() {
        return observable;
    }

    public Map<String, Object> getItems() {
        return items;
    }
}
