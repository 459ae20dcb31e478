/*
 * Holds a reply message and its returned objects, created through the builder and read through
 * getters.
 */
package com.belvavo.types;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor
@Getter
public class ControllerResponse {
    private String response;
    private List<Object> returnedObjects;
}
