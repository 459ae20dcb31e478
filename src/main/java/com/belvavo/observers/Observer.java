/*
 * Receives events in batches; MainFrame implements it and may be called on the notifying thread.
 */
package com.belvavo.observers;

import com.belvavo.events.type.ObserverEvent;

import java.util.List;

public interface Observer {
    void onUpdate(List<ObserverEvent> eventList);
}
