/*
 * Produces the result that SimpleWorker computes on a background thread.
 */
package com.belvavo.worker;

@FunctionalInterface
public interface Task<T> {

	public T run();

}
