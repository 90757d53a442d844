/*
 * Runs one dequeued event on the looper thread. By type it writes the bean locally, triggers a
 * read of stored track info, or writes the bean and then reports that single bean at once. All
 * work goes through the TrackActions and ReportTrackInfo singletons with the global context.
 */
package com.base.track.mq;

import com.base.track.constants.GlobeContext;
import com.base.track.dispather.TrackActions;
import com.base.track.report.ReportTrackInfo;

public class EventMessageHandler {
    private static EventMessageHandler mInstance;

    static EventMessageHandler getInstance() {

        if (mInstance == null) {
            synchronized (EventMessageHandler.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageHandler();
                }
            }
        }
        return mInstance;
    }

    void handleMessage(EventMessage event) {
        // take() returns null when interrupted, so a null here is skipped rather than dispatched;
        // unknown types fall to the empty default.
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case EventMessage.TYPE_ONLY_WRITE:
                TrackActions.getInstance().writeTrackInfo(event.getBaseBean(), GlobeContext.getGlobeContext());
                break;
            case EventMessage.TYPE_REPORT_LOCAL:
                // This branch never uses the event's bean.
                TrackActions.getInstance().readTrackInfo(GlobeContext.getGlobeContext());
                break;
            case EventMessage.TYPE_WRITE_AND_REPORT:
                TrackActions.getInstance().writeTrackInfo(event.getBaseBean(), GlobeContext.getGlobeContext());
                ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportQuickInfo(event.getBaseBean());
                break;
            default:
                break;
        }

    }
}
