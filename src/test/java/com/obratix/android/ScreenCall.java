/*
 * Runs a blocking call on a thread of its own while the test thread acts as the device. Each
 * activity the call launches is taken from Robolectric's started-activity queue, built with setup,
 * and kept in a list. result then destroys the screens that finished and waits for the call's
 * value. Calls go in order: host first so the SDK instance exists, then start, then next once per
 * screen in launch order, and result last.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obratix.android.utils.ResourceIds;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives a blocking ActivityBridge call under Robolectric, as a game's call reaches it: the call
 * runs on a worker thread, the test takes each screen the call starts, builds it and clicks its
 * views, then reads the call's answer. (Robolectric creates no started activity by itself.)
 */
public final class ScreenCall {

    /**
     * result reads this future with a 30-second limit, so a call that never returns fails the test
     * instead of hanging it.
     */
    private final FutureTask<String> call;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private ScreenCall(Callable<String> body) {
        call = new FutureTask<>(body);
        // The body starts running at once, before the test asks for any screen.
        new Thread(call).start();
    }

    /**
     * The game's activity, with the SDK's instance made as initialize makes it (without initialize's
     * config fetch and agreement pop-ups, which would start screens of their own) and its resource
     * ids resolved.
     */
    public static Activity host() throws Exception {
        // setup takes the activity through create, start and resume, so its application context is
        // usable for ResourceIds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(host.getApplicationContext());
        // The instance is made only while none exists, so a later host call leaves the first host
        // inside the SDK instance.
        if (ObraTix.getInstance() == null) {
            Constructor<ObraTix> c = ObraTix.class.getDeclaredConstructor(Activity.class, String.class,
                    String.class, String.class, String.class);
            c.setAccessible(true);
            // The private static field is written by reflection, so getInstance returns this
            // object without initialize ever running.
            Field instance = ObraTix.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, c.newInstance(host, "game-key", "100", "200", "1"));
        }
        return host;
    }

    public static ScreenCall start(Callable<String> body) {
        return new ScreenCall(body);
    }

    /** Builds the next screen the call starts, which must be a cls. */
    public <T extends Activity> T next(Class<T> cls) throws Exception {
        // Building from the started intent hands the screen whatever extras the call put in it.
        ActivityController<T> screen = Robolectric.buildActivity(cls, started(cls)).setup();
        // Kept so that result can tear the screen down once it finishes.
        screens.add(screen);
        return screen.get();
    }

    /** The next started screen (waiting for it a while), which must be a cls. */
    public static Intent started(Class<? extends Activity> cls) throws Exception {
        Intent intent = null;
        // Up to 3000 rounds with 10 ms sleeps, about 30 seconds, before the test fails.
        for (int i = 0; i < 3000 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle(); // a screen may start from what a task posted
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull("no screen started", intent);
        // A screen of the wrong class fails here, before anything tries to build it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The call's answer, once the screens that finished have ended (a device destroys them; the
     * main looper runs what they posted).
     */
    public String result() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Only finishing screens are destroyed; a screen that is still open stays alive.
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            }
        }
        // Runs the messages posted during teardown, which the call may be waiting on, before
        // blocking on its value.
        shadowOf(Looper.getMainLooper()).idle();
        return call.get(30, TimeUnit.SECONDS);
    }
}
