/*
 * Callback that receives the value a background task returned.
 */
package com.belvavo.worker;

@FunctionalInterface
public interface OnDoneTask<T> {

	public void onDone(T objectReturnedByTask);

}
