/*
 * Applies a batch of pending endpoint changes to the shared EndPointModel and reports the outcome
 * as text. saveEndPoints takes the added, modified and deleted lists from a TemporaryEndPointModel
 * and applies them in that order. It appends one line per item to a single message. Each item is
 * tried on its own, so a ModelException on one item is recorded and the rest still run.
 */
package com.belvavo.controller;

import com.belvavo.exceptions.ModelException;
import com.belvavo.model.EndPointModel;
import com.belvavo.model.TemporaryEndPointModel;
import com.belvavo.singleton.SingletonRegistry;
import com.belvavo.types.ControllerResponse;

import java.util.concurrent.atomic.AtomicReference;

public class EndPointController {

    private EndPointController() {
    }

    /**
     * Empty lists add nothing, so with no pending changes the message is empty. For example, two
     * additions where the second throws, plus one deletion, give three lines: a success, a failure
     * quoting the exception message, and another success. Exceptions other than ModelException are
     * not caught here and stop the remaining items.
     */
    public ControllerResponse saveEndPoints(TemporaryEndPointModel temporaryEndPointModel) {
        EndPointModel endPointModel = SingletonRegistry.getInstance(EndPointModel.class);
        // The AtomicReference lets the lambdas below reach the builder; each updateAndGet appends
        // to and returns the same StringBuilder.
        final var message = new AtomicReference<>(new StringBuilder());
        temporaryEndPointModel.getAddedEndPointList().forEach(addedEndPoint -> {
            try {
                endPointModel.add(addedEndPoint);
                message.updateAndGet(existing -> existing.append("Successfully added EndPoint ")
                        .append(addedEndPoint.getName())
                        .append(".\n"));
            } catch (ModelException exception) {
                message.updateAndGet(existing -> existing.append("Failed to add EndPoint")
                        .append(addedEndPoint.getName())
                        .append(" due to:")
                        .append(exception.getMessage())
                        .append("\n"));

            }
        });

        temporaryEndPointModel.getModifiedEndPointList().forEach(modifiedEndPoint -> {
            try {
                endPointModel.update(modifiedEndPoint);
                message.updateAndGet(existing -> existing.append("Successfully edited EndPoint ")
                        .append(modifiedEndPoint.getName())
                        .append(".\n"));
            } catch (ModelException exception) {
                message.updateAndGet(existing -> existing.append("Failed to edit EndPoint")
                        .append(modifiedEndPoint.getName())
                        .append(" due to:")
                        .append(exception.getMessage())
                        .append("\n"));
            }
        });

        temporaryEndPointModel.getDeletedEndPointList().forEach(deletedEndPoint -> {
            try {
                // Deletion goes by id alone; the name is read only for the message.
                endPointModel.delete(deletedEndPoint.getId());
                message.updateAndGet(existing -> existing.append("Successfully deleted EndPoint ")
                        .append(deletedEndPoint.getName())
                        .append(".\n"));
            } catch (ModelException exception) {
                message.updateAndGet(existing -> existing.append("Failed to delete EndPoint")
                        .append(deletedEndPoint.getName())
                        .append(" due to:")
                        .append(exception.getMessage())
                        .append("\n"));
            }
        });

        return new ControllerResponse(message.toString(), null);
    }

}
