/*
 * Serializable bean of string fields plus a string map, read and written only through its getters
 * and setters.
 */
package com.base.track.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of the report body's "logs" array.
 */
public class ReportModel implements Serializable {

    private String level;
    private String log_id;
    private String trace_id;
    private String ts;
    /**
     * setKvs keeps the given map itself, not a copy, so later changes to that map show in this
     * entry.
     */
    private Map<String, String> kvs;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public Map<String, String> getKvs() {
        return kvs;
    }

    public void setKvs(Map<String, String> kvs) {
        this.kvs = kvs;
    }
}
