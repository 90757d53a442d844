/*
 * Callbacks a reporter invokes after an upload succeeds or fails.
 */
package com.base.track.report;

public interface ReportStatus {
    void reportSuccess();

    void reportFailure();
}
