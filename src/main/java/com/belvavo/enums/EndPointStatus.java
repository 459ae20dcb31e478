/*
 * The two states an endpoint can be in: active or inactive.
 */
package com.belvavo.enums;

public enum EndPointStatus {
    ACTIVE, INACTIVE
}
