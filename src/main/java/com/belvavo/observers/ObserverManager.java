/*
 * Holds, for each observable, the list of observers registered with it. notifyObservers splits a
 * mixed batch of events by the observable each event names, then gives every observer of that
 * observable only its own events, in one call. notifyOneObserver skips the grouping and sends a
 * whole batch to one given observer.
 */
package com.belvavo.observers;

import com.belvavo.events.type.ObserverEvent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Keeps the observers of each observable and hands them the events of that observable, on the
 * caller's thread. An empty list reaches nobody.
 */
public class ObserverManager {

    /**
     * A concurrent map of copy-on-write lists, so observers can be registered while another thread
     * is sending events; registering the same observer twice makes it receive every batch twice.
     */
    private final Map<Observable, List<Observer>> observers = new ConcurrentHashMap<>();

    private ObserverManager() {
    }

    public void register(Observable observable, Observer observer) {
        observers.computeIfAbsent(observable, k -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public void notifyObservers(List<ObserverEvent> eventList) {
        // Grouping into a LinkedHashMap keeps the order in which observables first appear, and
        // each group keeps its events in list order; for example, [A1, B1, A2] gives A's observers
        // [A1, A2] before B's observers get [B1]. An event with a null observable makes groupingBy
        // throw a NullPointerException.
        Map<Observable, List<ObserverEvent>> eventsByObservable = eventList.stream()
                .collect(Collectors.groupingBy(ObserverEvent::getObservable, LinkedHashMap::new, Collectors.toList()));
        // Observables with no registered observers are skipped through the empty default list; an
        // empty event list builds an empty map and notifies no one.
        eventsByObservable.forEach((observable, events) ->
                observers.getOrDefault(observable, List.of()).forEach(observer -> observer.onUpdate(events)));
    }

    public void notifyOneObserver(Observer observer, List<ObserverEvent> eventList) {
        // Unlike notifyObservers, the events here are not checked against any observable; the
        // whole list goes to the given observer.
        if (!eventList.isEmpty()) {
            observer.onUpdate(eventList);
        }
    }
}
