/*
 * Robolectric tests of LifecycleCallbacks as a subclass sees it. onActivityResumed fires once for
 * the watched activity: after a pause followed by a resume, on destroy, or after a timeout of
 * between 4.9 and 5.1 seconds when a resume comes without a pause. Wait counts the calls and
 * registers itself with the application. With a null activity, any activity's pause and resume
 * trigger it.
 */
package com.lanritra.engine.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LifecycleCallbacksTest {

    /** Waits on one activity, as a caller of the library subclasses it. */
    static class Wait extends LifecycleCallbacks {
        /**
         * Each test expects 0 or 1, so a second call would break the once-only rule.
         */
        int calls;

        Wait(Activity activity) {
            super(activity);
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        protected void onActivityResumed() {
            calls++;
        }
    }

    @Test
    public void callsBackOnceOnResumeAfterPause() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Wait wait = new Wait(controller.get());

        // Two pause and resume cycles, then destroy, then six idle seconds past any timeout still
        // leave one call, so later resumes, the destroy and the timeout add nothing.
        controller.pause().resume();
        controller.pause().resume();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(1, wait.calls);
    }

    @Test
    public void callsBackOnDestroy() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Wait wait = new Wait(controller.get());

        // Destroy with no resume after the pause is enough to call back.
        controller.pause().stop().destroy();

        assertEquals(1, wait.calls);
    }

    @Test
    public void withoutAnActivityAnyPauseThenResumeCallsBack() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A null activity matches the events of any activity.
        Wait wait = new Wait(null);

        controller.pause().resume();

        assertEquals(1, wait.calls);
    }

    @Test
    public void resumeWithoutPauseWaitsForTheTimeout() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        Wait wait = new Wait(controller.get());

        controller.resume();
        // 4900 ms without a pause gives no call and 200 ms more, 5100 ms in all, gives one, so the
        // timeout falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, wait.calls);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, wait.calls);
    }
}
