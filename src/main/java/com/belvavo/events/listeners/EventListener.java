/*
 * Callback that EventQueueManager runs for each posted event of type T.
 */
package com.belvavo.events.listeners;

import com.belvavo.events.type.AppEvent;

@FunctionalInterface
public interface EventListener<T extends AppEvent> {
    void onEvent(T event);
}
