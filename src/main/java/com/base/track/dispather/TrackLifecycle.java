/*
 * Counts started activities to tell when the whole app enters or leaves the foreground. A count
 * going from 0 to 1 stops TrackLooper. A count falling back to 0 queues a report of locally stored
 * events and starts TrackLooper.
 */
package com.base.track.dispather;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.base.track.Track;
import com.base.track.mq.EventMessage;
import com.base.track.mq.EventMessageQueue;
import com.base.track.utils.TrackLooper;

/**
 * Follows the host app between foreground and background (Track.init registers it). The first
 * time the app is in the foreground sets Track's app start time. Going to the background sends
 * the unsent rows and starts TrackLooper, which issues a new track id after five minutes away;
 * coming back sooner stops it, so the session keeps its id.
 */
public class TrackLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started and not yet stopped; the app is in the foreground while this is above
     * zero.
     */
    private int startedCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the 0 to 1 step acts, so moving between the app's own activities changes nothing:
        // the next activity starts before the previous one stops.
        if (startedCount == 1) {
            if (Track.getAppStartTime().isEmpty()) {
                Track.setAppStartTime(String.valueOf(System.currentTimeMillis()));
            }
            TrackLooper.getInstance().quit();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative, so a later start is still read as the
        // first.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
            TrackLooper.getInstance().start();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
