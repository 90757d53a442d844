/*
 * HTTP verbs a data SDK request can use.
 */
package com.android.data.sdk.domain.model;

public enum HttpMethod {
    GET, POST
}
