package com.base.track.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable wrapper around a list of ReportModel entries that starts out empty. Java
 * serialization succeeds only if each ReportModel in it is serializable.
 */
public class ReportModelList implements Serializable {
    /**
     * Package-private and mutable. getLogs returns this same list, so callers can add entries in
     * place, and setLogs can replace it, null included.
     */
    List<ReportModel> logs = new ArrayList<>();

    public List<ReportModel> getLogs() {
        return logs;
    }

    public void setLogs(List<ReportModel> logs) {
        this.logs = logs;
    }
}
