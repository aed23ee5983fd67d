package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.proguard.GameAgent;
import com.tencent.grobot.GRobotManager;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.PresenterService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.RobotServer;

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
        chatRobot(game);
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

    private void chatRobot(Activity game) throws Exception {
        RobotServer server = new RobotServer("example-sig-key");
        GameParameters params = new GameParameters();
        params.openid = "example-player";
        params.accessToken = "example-token";
        params.gameId = "example-game";
        params.serverUrl = server.url();
        GRobotManager.getInstance().init(game, params);
        PresenterService robot = (PresenterService) GRobotManager.getInstance().getServices("PresenterService");
        AtomicInteger came = new AtomicInteger();
        PresenterCallback screen = new PresenterCallback() {
            @Override
            public void onNodesLoaded(ArrayList<BaseNode> nodes) {
                for (BaseNode node : nodes) {
                    print("chat robot", node instanceof QuTextNode ? "question: " + ((QuTextNode) node).text
                            : node instanceof AnsTextNode ? "answer: " + ((AnsTextNode) node).text : node.getClass().getSimpleName());
                    came.incrementAndGet();
                }
            }

            @Override
            public void onLoadFailed(int seq, int errorCode) {
                print("chat robot", "request " + seq + " failed " + errorCode);
            }

            @Override
            public void onCacheLoaded(ArrayList<BaseNode> nodes, boolean hasMore) {
            }
        };
        IServiceCallback result = (code, msg, data) -> {
            print("chat robot", "result " + code + " " + msg);
            came.incrementAndGet();
        };
        robot.initMessage(true, screen);
        chatWait(came, 3);
        robot.sendValidMessage("how do I level up?", "", 0, 1);
        chatWait(came, 5);
        robot.sendUnfilteredMessage("damn, where is the shop?");
        chatWait(came, 7);
        robot.sendLikeMessage("q-1", "a-1", (byte) 1, result);
        chatWait(came, 9);
        robot.obtainGift("ams-1", "group-1", result);
        chatWait(came, 10);
        robot.reportActionInfo(Arrays.asList("{\"moduleId\":1,\"clickId\":2,\"content\":\"open chat\"}"), result);
        chatWait(came, 11);
        print("chat robot", "the server received the reports " + server.logs);
        server.stop();
    }

    private static void chatWait(AtomicInteger came, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && came.get() < count; i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
