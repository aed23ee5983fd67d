package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.proguard.GameAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the game's part under Robolectric (an Activity for the game, the stand-in
 * servers), calls the modules' entry points as a game does and prints what came back. Started by
 * the README's start command; left out of the test run, it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        crashAgent(game);
    }

    private static void print(String part, Object what) {
        System.out.println("[example] " + part + ": " + what);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void crashAgent(Activity game) {
        GameAgent.setGameType(2);
        print("crash agent", "initCrashReport(appId) -> " + GameAgent.initCrashReport("example-app", true, null));
        print("crash agent", "initCrashReport(appId, UserStrategy) -> "
                + GameAgent.initCrashReport("example-app", false, new CrashReport.UserStrategy(game)));
        idle();
        print("crash agent", "the crash-report SDK received " + CrashReport.calls());
    }
}
