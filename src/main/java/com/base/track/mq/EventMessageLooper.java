/*
 * Owns one named background thread whose Handler drains the event queue. Each message with code
 * WHAT pulls exactly one event from EventMessageQueue and hands it to EventMessageHandler, so one
 * put leads to one take.
 */
package com.base.track.mq;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class EventMessageLooper extends HandlerThread {

    private final static String NAME = "EventMessageLooper";
    private static EventMessageLooper mInstance;
    private final static int WHAT = 0x02;
    private Handler mHandler;

    private EventMessageLooper() {
        super(NAME);
    }

    public static EventMessageLooper getInstance() {

        if (mInstance == null) {
            synchronized (EventMessageLooper.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageLooper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run once before any put reaches sendMessage, because mHandler is only assigned here;
     * getLooper waits until the started thread has its looper.
     */
    public void startLooper() {
        try {
            mInstance.start();
            mHandler = new Handler(mInstance.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == WHAT) {
                        EventMessageHandler.getInstance().handleMessage(EventMessageQueue.getInstance().take());
                    }
                }
            };
        } catch (Exception e) {

        }
    }

    void sendMessage() {
        mHandler.sendEmptyMessage(WHAT);
    }

}
