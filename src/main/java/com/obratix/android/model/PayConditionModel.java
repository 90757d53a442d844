/*
 * A mutable pair with public fields and only the default constructor, so code starts at 0 and
 * message at null until set.
 */
package com.obratix.android.model;

/**
 * Result of the pre-payment check: code (2/4 minor limits, 3 check failed, or the server's code)
 * and the message to show.
 */
public class PayConditionModel {

    public int code;
    public String message;
}
