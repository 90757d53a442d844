/*
 * Each level maps to a string code. The declaration order differs from the code order, so
 * ordinal() does not match the codes.
 */
package com.base.track.constants;

public enum LogLevel {
    normal("2"),
    dispensable("1"),
    important("3"),
    full("4");
    String level;

    LogLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
