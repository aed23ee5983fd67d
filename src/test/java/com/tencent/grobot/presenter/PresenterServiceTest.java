/*
 * End-to-end tests of PresenterService, obtained after GRobotManager.init, against a RobotServer
 * that checks a signature key. screen collects the nodes shown, the failures and the cache pages;
 * callback records each result and whether it arrived on the main thread. Requests finish off the
 * test thread, so await idles the main looper and polls up to 2000 times with 5 ms sleeps before
 * failing. started runs initMessage and waits for a certificate, which later calls such as
 * obtainGift need.
 */
package com.tencent.grobot.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.grobot.GRobotManager;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.model.*;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.business.DataProcessor;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.transport.ChainProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import stubs.RobotServer;

/** The robot's jobs from its start (GRobotManager.init) against the robot server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PresenterServiceTest {
    /**
     * The server checks this key; start passes it as msdkSigKey, and any other key makes the
     * ticket check fail.
     */
    private static final String KEY = "sig-key";
    private RobotServer server;
    /**
     * Nodes accumulate through a test, so the indices in assertions count from the first node
     * shown in that test.
     */
    private final List<BaseNode> nodes = new ArrayList<>();
    /**
     * Written from request threads and drained by awaitResult on the test thread, hence the
     * copy-on-write list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Replaced, not appended to, by each onCacheLoaded.
     */
    private List<BaseNode> page;
    private boolean pageHasMore;

    private final PresenterCallback screen = new PresenterCallback() {
        @Override
        public void onNodesLoaded(ArrayList<BaseNode> loaded) {
            nodes.addAll(loaded);
        }

        @Override
        public void onLoadFailed(int seq, int errorCode) {
            results.add(seq + " failed " + errorCode);
        }

        @Override
        public void onCacheLoaded(ArrayList<BaseNode> loaded, boolean hasMore) {
            page = loaded;
            pageHasMore = hasMore;
        }
    };

    /** Records the result and whether it came on the main thread. */
    private final IServiceCallback callback = (code, msg, data) ->
            results.add(code + " " + msg + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));

    @Before
    public void startServer() throws Exception {
        server = new RobotServer(KEY);
        // Debug is off, so requests go to serverUrl; the failure test turns it on to send to
        // debugServerUrl.
        TLog.setServerDebug(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PresenterService start(int msdkVer, String sigKey) {
        GameParameters p = new GameParameters();
        p.msdkVer = msdkVer;
        p.openid = "player-1";
        p.accessToken = "token-1";
        p.msdkChannelId = 2;
        p.msdkSigKey = sigKey;
        p.gameId = "game-9";
        p.serverUrl = server.url();
        p.debugServerUrl = server.url().replace("robot", "debug");
        GRobotManager.getInstance().init(RuntimeEnvironment.getApplication(), p);
        // Services are looked up by simple class name and cast.
        return (PresenterService) GRobotManager.getInstance().getServices(PresenterService.class.getSimpleName());
    }

    private PresenterService started() throws InterruptedException {
        // initMessage(false, ...) shows no welcome nodes, so the test waits for the certificate
        // instead of for nodes.
        PresenterService service = start(3, KEY);
        service.initMessage(false, screen);
        await(() -> service.getCertificate().isEmpty() ? null : true);
        return service;
    }

    /** Runs the main looper until poll gives a value. */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        // 2000 rounds of 5 ms sleep cap the wait at about ten seconds plus idling time.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("nothing came");
    }

    private List<BaseNode> awaitNodes(int count) throws InterruptedException {
        return await(() -> nodes.size() >= count ? nodes : null);
    }

    private String awaitResult() throws InterruptedException {
        // remove(0) consumes results in order, so each awaitResult returns the next result exactly
        // once.
        return await(() -> results.isEmpty() ? null : results.remove(0));
    }

    private static String text(BaseNode node) {
        return ((AnsTextNode) node).text.toString();
    }

    @Test
    public void initMessageShowsTheWelcomeAndKeepsTheCertificateForToolLinks() throws Exception {
        PresenterService service = start(3, KEY);
        service.initMessage(true, screen);

        // Three nodes: a timestamp marked latest, the welcome text, and an option node from the
        // FAQ.
        List<BaseNode> shown = awaitNodes(3);
        assertTrue(((TimestampNode) shown.get(0)).isShowLatestTime);
        assertEquals("Hello player-1, welcome to game-9", text(shown.get(1)));
        assertEquals("FAQ of game-9", ((AnsOptionNode) shown.get(2)).optionItems.get(0).option_text);

        AnswerComponent tool = new AnswerComponent();
        tool.url = "http://tool.example/page";
        tool.tool_name = "a b";
        tool.err_msg = "none";
        ArrayList<AnswerItem> flow = new ArrayList<>(Collections.singletonList(new AnswerItem((byte) 5, new ArrayList<>(Collections.singletonList(tool)))));
        assertFalse(service.getCertificate().isEmpty());
        // parseAnswer builds tool links with the certificate the service holds, so the expected
        // link is built from getCertificate.
        assertEquals("http://tool.example/page?gameId=game-9&source=&openid=player-1&certificate=" + service.getCertificate()
                + "&apiIndex=&timePeriod=0&title=a%2Bb", ((AnsFlowNode) DataProcessor.parseAnswer("", "", (byte) 0, 0, 0, flow, null).get(0)).flowListAction);
    }

    @Test
    public void initMessageSendsTheITopTicketSignedWithTheGameKey() throws Exception {
        start(5, KEY).initMessage(true, screen);
        assertEquals("Hello player-1, welcome to game-9", text(awaitNodes(2).get(1)));

        // initMessage returns the sequence number that onLoadFailed reports, so the failure can be
        // matched to this request.
        int seq = start(5, "other-key").initMessage(true, screen);
        assertEquals(seq + " failed " + RobotServer.ERR_TICKET, awaitResult());
    }

    @Test
    public void questionsAreAnsweredAndTheFilterDecidesWhatIsAsked() throws Exception {
        PresenterService service = started();
        // RobotType.OPTION appears as robotType 2 on the question node, after position 4.
        service.sendValidMessage("how to level up", "q-1", PresenterService.RobotType.OPTION, 4);
        // Question, timestamp, then answer; the answer id is the question id with a- in front.
        List<BaseNode> shown = awaitNodes(3);
        QuTextNode question = (QuTextNode) shown.get(0);
        assertEquals(Arrays.asList("how to level up", "q-1", 4, 2), Arrays.asList(question.text, question.questionId, question.position, question.robotType));
        assertTrue(shown.get(1) instanceof TimestampNode);
        AnsTextNode answer = (AnsTextNode) shown.get(2);
        assertEquals(Arrays.asList("You asked: how to level up", "q-1", "a-q-1", (byte) 0),
                Arrays.asList(answer.text.toString(), answer.questionId, answer.answerId, answer.status));

        // The filter masks the flagged word with asterisks in the question, and the reply is a
        // warning rather than an answer.
        service.sendUnfilteredMessage("damn boss");
        // Only two new nodes arrive, because no timestamp follows within five minutes of the last
        // one.
        awaitNodes(5);
        assertEquals("**** boss", ((QuTextNode) nodes.get(3)).text);
        assertEquals("Please mind your words", text(nodes.get(4)));

        // Text with no flagged word passes unchanged and gets the normal answer.
        service.sendUnfilteredMessage("where is the shop");
        awaitNodes(7);
        assertEquals("where is the shop", ((QuTextNode) nodes.get(5)).text);
        assertEquals("You asked: where is the shop", text(nodes.get(6)));
    }

    @Test
    public void loadNextDataFromCacheHandsBackEarlierNodesAPageAtATime() throws Exception {
        PresenterService service = start(3, KEY);
        service.initMessage(true, screen);
        awaitNodes(3);
        // After the 3 welcome nodes each question adds 2, so four questions bring the total to 11.
        for (int i = 1; i <= 4; i++) {
            service.sendValidMessage("question " + i, "q-" + i, 0, i);
            awaitNodes(3 + 2 * i);
        }

        // Offset 0 returns the 10 most recent nodes, indices 1 to 10, with more left; offset 10
        // returns the first node only, with hasMore false.
        service.loadNextDataFromCache(0);
        assertEquals(nodes.subList(1, 11), page);
        assertTrue(pageHasMore);
        service.loadNextDataFromCache(10);
        assertEquals(nodes.subList(0, 1), page);
        assertFalse(pageHasMore);
    }

    @Test
    public void sendLikeMessageShowsTheServersReplyAndCallsBackOnTheMainThread() throws Exception {
        started().sendLikeMessage("q-1", "a-q-1", (byte) 1, callback);
        // A like reports code 0 with an empty message, hence the two spaces, and the server's
        // thanks is the second node shown.
        assertEquals("0  on main", awaitResult());
        assertEquals("Thanks for liking answer a-q-1", text(awaitNodes(2).get(1)));
    }

    @Test
    public void reportActionInfoSendsTheJsonItems() throws Exception {
        started().reportActionInfo(Arrays.asList("{\"moduleId\":1,\"clickId\":2,\"content\":\"open\"}", "not json"), callback);
        // There is no on main here, so this callback is made off the main thread with a null
        // message; the item that is not JSON never reaches the server, which logs one entry.
        assertEquals("0 null", awaitResult());
        assertEquals(Collections.singletonList("1/2:open"), server.logs);
    }

    @Test
    public void obtainGiftGivesEachGiftOnceAndNeedsTheCertificate() throws Exception {
        // Before initMessage there is no certificate, so the gift is refused with ERR_CERTIFICATE.
        start(3, KEY).obtainGift("ams-1", "g-1", callback);
        assertEquals(RobotServer.ERR_CERTIFICATE + " obtain gift failed on main", awaitResult());

        PresenterService service = started();
        service.obtainGift("ams-1", "g-1", callback);
        assertEquals("0 success on main", awaitResult());
        // The same ams and gift ids a second time give code 1.
        service.obtainGift("ams-1", "g-1", callback);
        assertEquals("1 already obtained on main", awaitResult());
    }

    @Test
    public void laterRequestsCallBackTheirOwnCallback() throws Exception {
        PresenterService service = started();
        List<String> earlier = new CopyOnWriteArrayList<>();
        IServiceCallback first = (code, msg, data) -> earlier.add(code + " " + msg);
        List<String> actions = Collections.singletonList("{\"moduleId\":1}");
        service.sendLikeMessage("q-1", "a-q-1", (byte) 1, first);
        service.reportActionInfo(actions, first);
        service.obtainGift("ams-1", "g-1", first);
        // All three earlier callbacks must arrive before the new requests are sent, so a late
        // callback cannot be mistaken for a new one.
        await(() -> earlier.size() == 3 ? true : null);

        service.sendLikeMessage("q-1", "a-q-1", (byte) 0, callback);
        assertEquals("0  on main", awaitResult());
        service.reportActionInfo(actions, callback);
        assertEquals("0 null", awaitResult());
        service.obtainGift("ams-1", "g-2", callback);
        assertEquals("0 success on main", awaitResult());
        // first received nothing more, so each request calls back its own callback.
        assertEquals(3, earlier.size());
    }

    @Test
    public void failuresReachTheScreenWithTheirCodes() throws Exception {
        PresenterService service = started();
        TLog.setServerDebug(true);
        // Empty question and answer ids are accepted; the debug URL's failure, -204, reaches
        // onLoadFailed with the request's sequence number.
        int seq = service.sendValidMessage("to the debug server", "", 0, 0);
        assertEquals(seq + " failed -204", awaitResult());

        TLog.setServerDebug(false);
        // With the server stopped the chain ends with ERROR_NO_RESULT.
        server.stop();
        seq = service.sendValidMessage("to no server", "", 0, 0);
        assertEquals(seq + " failed " + ChainProcessor.ERROR_NO_RESULT, awaitResult());
    }
}
