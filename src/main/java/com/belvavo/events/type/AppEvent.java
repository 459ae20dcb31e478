/*
 * Base for events posted to EventQueueManager; each records its creation time.
 */
package com.belvavo.events.type;

import java.time.LocalDateTime;

public abstract class AppEvent {
    private final LocalDateTime timestamp = LocalDateTime.now();

}
