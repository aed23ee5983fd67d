/*
 * Robolectric tests of GameAgent.initCrashReport with the game type set to 2, where the activity
 * comes from UnityPlayer.currentActivity. CrashReport.calls records each SDK call as a string.
 * callsAfter idles the main looper before reading and returns only the calls made since the given
 * count. forgetEarlierLookups clears GameAgent's cached context and activity, so one test's
 * activity is not reused by the next.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAgentTest {

    @Before
    public void forgetEarlierLookups() throws Exception {
        // Reached by reflection; a static field is set with a null receiver.
        for (String name : new String[]{"contextRef", "activityRef"}) {
            Field field = GameAgent.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        UnityPlayer.currentActivity = null;
    }

    private List<String> callsAfter(int before) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = CrashReport.calls();
        return calls.subList(before, calls.size());
    }

    @Test
    public void initCrashReportReachesTheSdkThroughTheEngineActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        GameAgent.setGameType(2);
        int before = CrashReport.calls().size();

        assertTrue(GameAgent.initCrashReport("app-1", true, null));
        assertTrue(GameAgent.initCrashReport("app-2", false, new CrashReport.UserStrategy(game)));

        // Both calls return true; the optional UserStrategy is passed on and recorded, and the
        // same package name is reported each time.
        assertEquals(Arrays.asList(
                "initCrashReport(com.tencent.grobot, app-1, true)",
                "initCrashReport(com.tencent.grobot, app-2, false, UserStrategy of com.tencent.grobot)"),
                callsAfter(before));
    }

    @Test
    public void initCrashReportRefusesMissingActivityAndEmptyAppId() {
        GameAgent.setGameType(2);
        int before = CrashReport.calls().size();
        // No activity is set, so the call fails; then an empty or a null app id fails even with an
        // activity present.
        assertFalse(GameAgent.initCrashReport("app-1", false, null));

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(GameAgent.initCrashReport("", false, null));
        assertFalse(GameAgent.initCrashReport(null, false, null));

        // Every refusal happens before any SDK call, so nothing was recorded.
        assertTrue(callsAfter(before).isEmpty());
    }
}
