/*
 * Something that accepts observers; MainFrame registers itself on the report models through
 * addObserver.
 */
package com.belvavo.observers;

public interface Observable {
    void addObserver(Observer observer);
}
