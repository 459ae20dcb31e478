/*
 * A publish-subscribe hub. post puts an event on a LinkedBlockingQueue with no capacity set, and a
 * daemon dispatcher thread takes events one at a time. The dispatcher hands each event to the
 * listeners registered for its exact class, running them on a two-thread pool. Listeners sit in a
 * concurrent map of copy-on-write lists, so register may run while dispatch iterates. The
 * constructor calls start, so the dispatcher is live once an instance exists.
 */
package com.belvavo.events;

import com.belvavo.events.listeners.EventListener;
import com.belvavo.events.type.AppEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple Event Queue system which provides Publish Subscribe Service.
 */
public class EventQueueManager {

    private final Map<Class<? extends AppEvent>, List<EventListener<? extends AppEvent>>> listeners =
            new ConcurrentHashMap<>();
    private final BlockingQueue<AppEvent> eventQueue =
            new LinkedBlockingQueue<>();
    /**
     * With two workers, listeners for one event or for successive events may run concurrently and
     * in any order.
     */
    private final ExecutorService executor =
            Executors.newFixedThreadPool(2);

    private final AtomicBoolean running = new AtomicBoolean(true);

    private EventQueueManager() {
        start();
    }


    public <T extends AppEvent> void register(
            Class<T> eventType,
            EventListener<T> listener
    ) {
        listeners
                .computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>())
                .add(listener);
    }


    public void post(AppEvent event) {
        eventQueue.offer(event);
    }

    /**
     * Each call starts one more dispatcher thread.
     */
    public void start() {
        Thread dispatcherThread = new Thread(() -> {
            while (running.get()) {
                try {
                    AppEvent event = eventQueue.take();
                    dispatch(event);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        });

        dispatcherThread.setDaemon(true);
        dispatcherThread.start();
    }

    public void stop() {
        running.set(false);
        executor.shutdown();
    }

    @SuppressWarnings("unchecked")
    private <T extends AppEvent> void dispatch(T event) {
        // Lookup is by the event's exact runtime class, so a listener registered for AppEvent or
        // another superclass gets no subclass events. Events with no listeners are dropped.
        List<EventListener<? extends AppEvent>> eventListeners =
                listeners.get(event.getClass());
        if (eventListeners != null) {
            for (EventListener<? extends AppEvent> listener : eventListeners) {
                executor.submit(() -> ((EventListener<T>) listener).onEvent(event));
            }
        }
    }
}
