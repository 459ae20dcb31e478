/*
 * Runs a Task on a SwingWorker background thread, then passes its result to an OnDoneTask on the
 * Swing event thread.
 */
package com.belvavo.worker;

import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class SimpleWorker<T> extends SwingWorker<T, T> {
    private final Task<T> task;
    private final OnDoneTask<T> onDone;

    public SimpleWorker(Task<T> task, OnDoneTask<T> onDone) {
        this.task = task;
        this.onDone = onDone;
    }

    @Override
    protected T doInBackground() {
        return task.run();
    }

    @Override
    protected void done() {
        try {
            // done() runs after doInBackground finishes, so get() returns at once; an exception
            // from the task arrives wrapped in ExecutionException.
            T returnValue = get();
            onDone.onDone(returnValue);
        } catch (InterruptedException e){
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
        	// Just show the error message to the UI
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
}
