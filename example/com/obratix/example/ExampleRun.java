/*
 * Runs the example host under Robolectric and plays the part of the Android system for it. It
 * creates GameActivity, then loops: it drains the main looper, builds and sets up every Activity
 * the code has asked to start, and tears down the ones that are finishing. Each screen started or
 * closed resets the quiet timestamp. The loop therefore ends when GameActivity.done is set, or
 * after ten seconds with no screen change. It then prints which screen was left open, or that
 * nothing answered.
 */
package com.obratix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obratix.android.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host under Robolectric with the stand-in server (README: mvn -q test -Pexample
 * -Djob=login). It shows each screen the SDK starts, as a device would, and ends when the job's
 * callback has come, or when a screen has waited 10 s for a person.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        Robolectric.buildActivity(GameActivity.class).setup();
        long quiet = System.currentTimeMillis();
        // quiet counts from the last screen change, not from the start, so a run that keeps
        // opening screens can last longer than ten seconds in total.
        while (!GameActivity.done && System.currentTimeMillis() - quiet < 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Robolectric records started intents instead of launching them, and
            // getNextStartedActivity pops them one at a time, so each intent is built exactly
            // once.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                GameActivity.print("screen: " + screen.getSimpleName());
                screens.add(Robolectric.buildActivity(screen, intent).setup());
                quiet = System.currentTimeMillis();
            }
            // The loop runs over a copy because finished screens are removed from the list inside
            // it.
            for (ActivityController<? extends Activity> s : new ArrayList<>(screens)) {
                if (s.get().isFinishing()) {
                    s.pause().stop().destroy();
                    screens.remove(s);
                    quiet = System.currentTimeMillis();
                }
            }
            // The short sleep gives background threads time to post their results before the
            // looper is drained again.
            Thread.sleep(20);
        }
        // A last drain delivers any callback posted just before the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (!GameActivity.done) {
            GameActivity.print(screens.isEmpty() ? "no answer"
                    : "waiting for a person at " + screens.get(screens.size() - 1).get().getClass().getSimpleName());
        }
    }
}
