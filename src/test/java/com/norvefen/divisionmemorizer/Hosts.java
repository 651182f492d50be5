/*
 * Builds the app's activities under Robolectric the way a real start would reach them and runs the
 * main looper so posted work finishes before a test asserts. Each prefs() call wraps the shared
 * application in a new PreferenceStore. Values written through one call are read back through
 * later calls. A test seeds those values first, builds the host, then calls idle or idleFor to let
 * fragment commits and delayed runnables run.
 */
package com.norvefen.divisionmemorizer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the hosts as the app does and lets posted work run. */
final class Hosts {

    static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** ActivityMain after consent was given on an earlier start, past the first boot. */
    static ActivityMain consentedMain() {
        return consentedMainController().get();
    }

    static ActivityController<ActivityMain> consentedMainController() {
        // Both flags must be set before setup(): without consent the welcome dialog shows instead
        // of a screen, and on a first boot the drawer and tutorial open.
        prefs().setConsent(true, 3);
        prefs().setFirstBootUp(false);
        // setup() runs create, start and resume, but fragment transactions posted during them
        // still wait in the looper until idle() runs them.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs only the tasks that are already due; delayed runnables need idleFor, which also
        // moves the paused clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment screen(PracticeHostActivity activity) {
        // Idles first so that a fragment replace committed by the last click has been applied
        // before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** The solid colour that a view's selector background shows in its current state. */
    static int backgroundColor(View view) {
        // getCurrent() picks the drawable for the view's present state from its state list, and
        // the cast means that drawable must be a GradientDrawable.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
