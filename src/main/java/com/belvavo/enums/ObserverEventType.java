/*
 * Kinds of item change carried by an ObserverEvent.
 */
package com.belvavo.enums;

public enum ObserverEventType {
    ITEM_ADDED, ITEM_UPDATED, ITEM_DELETED
}
