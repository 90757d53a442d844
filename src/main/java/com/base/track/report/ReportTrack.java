/*
 * Three ways to upload events: at startup, on a timer, or one bean immediately.
 */
package com.base.track.report;

import com.base.track.config.TrackConfig;
import com.base.track.storage.database.BaseBean;

public interface ReportTrack {
    void reportInitInfo(TrackConfig config);

    void reportTimerInfo(TrackConfig config);

    void reportQuickInfo(BaseBean bean);

}
