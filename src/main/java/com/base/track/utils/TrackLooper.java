/*
 * Schedules one track id refresh five minutes after start: start launches a new HandlerThread and
 * posts a delayed message whose handler calls TrackidUtils.buildTrackId and then quits that
 * thread.
 */
package com.base.track.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TrackLooper {
    private static TrackLooper instance;
    private HandlerThread mThread;
    /**
     * Makes quit act once per started thread; start clears it.
     */
    private boolean isQuit = false;

    public static TrackLooper getInstance() {
        if (instance == null) {
            instance = new TrackLooper();
        }
        return instance;
    }

    public void start() {
        try {
            isQuit = false;
            mThread = new HandlerThread("TrackLooper");
            mThread.start();

            Handler handler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TrackidUtils.buildTrackId();
                    quit();
                }
            };
            // 300000 ms is five minutes; the message's what value 0 is never inspected.
            handler.sendEmptyMessageDelayed(0, 300000L);
        } catch (Exception e) {
        }

    }

    public void quit() {
        if (isQuit) {
            return;
        }
        if (mThread != null) {
            isQuit = true;
            mThread.quit();
        }
    }
}
