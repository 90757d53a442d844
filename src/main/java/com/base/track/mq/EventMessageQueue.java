/*
 * Holds pending events in an unbounded deque shared by producers and the looper thread; each
 * successful put also posts one looper message, which later triggers one take.
 */
package com.base.track.mq;

import java.util.concurrent.LinkedBlockingDeque;

public class EventMessageQueue {
    private LinkedBlockingDeque<EventMessage> deque = new LinkedBlockingDeque<EventMessage>();
    private static EventMessageQueue mInstance;

    private EventMessageQueue() {
    }

    public static EventMessageQueue getInstance() {
        if (mInstance == null) {
            synchronized (EventMessageQueue.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageQueue();
                }
            }
        }
        return mInstance;
    }

    public void put(EventMessage event) {
        try {
            // The deque has no capacity bound, so put does not block; if interrupted, no message
            // is posted.
            deque.put(event);
            EventMessageLooper.getInstance().sendMessage();
        } catch (InterruptedException e) {
        }
    }

    EventMessage take() {
        try {
            return deque.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

}
