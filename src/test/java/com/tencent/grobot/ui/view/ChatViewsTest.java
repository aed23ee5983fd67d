/*
 * Exercises the chat widgets under Robolectric inside a set-up Activity. Covered are InputView's
 * queries, hints and debug commands, FlowItemView's cell weights, CircleProgressBar's attributes
 * and animation, OptionHorizontalView's row layout, and ImageLoader against a local image server.
 * Handler messages and image-loader callbacks are collected in posted. They arrive on the main
 * looper, so each test idles that looper before reading the list.
 */
package com.tencent.grobot.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tencent.grobot.R;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.imageloader.ImageLoader;
import com.tencent.grobot.presenter.jce.AssocQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import stubs.ImageServer;

/** The chat's views and image loading, each in an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewsTest {
    /**
     * A fresh Activity for each test, since JUnit creates a new instance of the class for every
     * test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> posted = new ArrayList<>();

    @Test
    public void inputViewPostsQueriesHintsAndTheFlowButton() {
        InputView input = new InputView(activity);
        input.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A query message is recorded as "what id|question|robotType" and any other as
                // "what obj", so the whole sequence can be compared as strings.
                InputView.QueryParam p = msg.obj instanceof InputView.QueryParam ? (InputView.QueryParam) msg.obj : null;
                posted.add(msg.what + " " + (p == null ? msg.obj : p.questionId + "|" + p.question + "|" + p.robotType));
            }
        });
        EditText text = input.findViewById(R.id.container_inputView);
        List<String> hints = new ArrayList<>();
        // The padded text is posted trimmed with robot type 0. The empty text is refused with a
        // toast, and the two debug commands switch on server debug and logging. Neither of the
        // last three is posted, as the posted assertion below shows.
        for (String typed : new String[]{" level up ", "", "xy_debug_server:open", "xy_debug_log:open"}) {
            text.setText(typed);
            input.findViewById(R.id.container_send).performClick();
        }
        assertEquals(activity.getString(R.string.toast_send_empty_message), ShadowToast.getTextOfLatestToast());
        assertTrue(TLog.isServerDebug());
        TLog.d("ChatViewsTest", "logged");

        // The null and the plain string are skipped as hints. The hint moves through the two
        // AssocQuestions and wraps around: shop?, bag?, then shop? again.
        input.setHintSource(new ArrayList<>(Arrays.asList(null, "no", new AssocQuestion("shop?", "h-1", 0), new AssocQuestion("bag?", "h-2", 0))));
        // Sending empty text posts the current hint with its id and robot type 6 and moves to the
        // next hint. The close commands post nothing and leave the hint in place, hence the last
        // two recorded hints are both shop?.
        for (String typed : new String[]{"", "", "xy_debug_server:close", "xy_debug_log:close"}) {
            hints.add(text.getHint().toString());
            text.setText(typed);
            // The keyboard's send action goes through the same path as the send button.
            text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        }
        TLog.d("ChatViewsTest", "not logged");
        // Only the line logged between the open and close commands reached the log.
        assertEquals(1, ShadowLog.getLogsForTag("ChatViewsTest").size());
        assertTrue(!TLog.isServerDebug());
        // an empty hint list keeps the current question
        input.setHintSource(new ArrayList<>());
        input.findViewById(R.id.container_send).performClick();
        input.findViewById(R.id.container_flow).performClick();
        // Delivers the messages the view posted to the main handler before posted is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("shop?", "bag?", "shop?", "shop?"), hints);
        // Queries arrive as 1001; the flow button posts 1003 with a fixed string as its object.
        assertEquals(Arrays.asList("1001 |level up|0", "1001 h-1|shop?|6", "1001 h-2|bag?|6", "1001 h-1|shop?|6", "1003 自助工具"), posted);
    }

    @Test
    public void flowItemViewRefreshDataMakesOneWeightedCellPerItem() {
        AnsFlowNode.FlowElement element = new AnsFlowNode.FlowElement();
        element.itemList = Arrays.asList("Time", null, "Item");
        FlowItemView title = new FlowItemView(activity);
        // The title row gets weights for its first two cells only; the row below gets no weights
        // at all.
        title.refreshData(element, new float[]{2f, 0.5f}, true, true);
        FlowItemView row = new FlowItemView(activity);
        row.refreshData(element, null, false, false);

        // The title's weight sum is 2 + 0.5 = 2.5, the sum of the given array, while its third
        // cell still takes weight 1. Without an array, each of the three cells takes 1, giving
        // 3.0.
        assertEquals("2.5 3.0", title.getWeightSum() + " " + row.getWeightSum());
        for (int i = 0; i < 3; i++) {
            TextView cell = (TextView) title.getChildAt(i);
            TextView item = (TextView) row.getChildAt(i);
            assertEquals(new float[]{2f, 0.5f, 1f}[i], ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight, 0f);
            // Title cells show no text and use the title colour. Row cells show their item, with
            // null shown as empty, and are selectable.
            assertEquals("", cell.getText().toString());
            assertEquals(activity.getColor(R.color.chat_flow_title_color), cell.getCurrentTextColor());
            assertEquals(i == 1 ? "" : element.itemList.get(i), item.getText().toString());
            assertEquals(activity.getColor(R.color.chat_flow_item_text_color), item.getCurrentTextColor());
            assertTrue(item.isTextSelectable());
        }
    }

    /**
     * Reads the private fraction of the maximum that the bar currently draws.
     */
    private static float percent(CircleProgressBar bar) throws Exception {
        Field field = CircleProgressBar.class.getDeclaredField("mPercent");
        field.setAccessible(true);
        return field.getFloat(bar);
    }

    @Test
    public void circleProgressBarReadsItsAttributesAndAnimatesProgress() throws Exception {
        // The attributes give 150 of 200, that is 0.75, set at once and without animation.
        CircleProgressBar bar = new CircleProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "200").addAttribute(R.attr.progress, "150").build());
        assertEquals(200f, bar.getMaxValue(), 0f);
        assertEquals(0.75f, percent(bar), 0f);
        // Width is exact at 100 and height at most 400; the bar settles on 100x150.
        bar.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        assertEquals("100x150", bar.getMeasuredWidth() + "x" + bar.getMeasuredHeight());
        bar.layout(0, 0, 100, 150);

        // setProgress animates, so the fraction is still 0.75 until the looper clock has run long
        // enough for it to reach 50 / 200 = 0.25.
        bar.setProgress(50);
        assertEquals(0.75f, percent(bar), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0.25f, percent(bar), 0f);
        // 900 is over the maximum of 200, and the animation ends at 1.
        bar.setProgress(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(1f, percent(bar), 0f);
        // reset sets the fraction to 0 at once.
        bar.reset();
        assertEquals(0f, percent(bar), 0f);

        // a new progress or a reset stops the animation before it
        bar.setProgress(50);
        bar.setProgress(100);
        bar.reset();
        // After all the animation time has passed the fraction is still 0, so neither of the two
        // animations started above changed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0f, percent(bar), 0f);
    }

    @Test
    public void optionHorizontalViewLaysItsChildrenOutInARow() {
        OptionHorizontalView options = new OptionHorizontalView(activity);
        for (int i = 0; i < 3; i++) {
            // Three 30x20 children should land at x = 0, 30 and 60, all at the top.
            options.addView(new View(activity), 30, 20);
        }
        options.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        options.layout(0, 0, 200, 50);
        for (int i = 0; i < 3; i++) {
            assertEquals(30 * i + ",0", options.getChildAt(i).getLeft() + "," + options.getChildAt(i).getTop());
        }
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, idling the main looper so the loader's callback
     * can be delivered. It then takes the oldest entry; if none came, remove throws.
     */
    private Object[] awaitImage() throws InterruptedException {
        for (int i = 0; i < 1000 && posted.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (Object[]) posted.remove(0);
    }

    @Test
    public void imageLoaderFillsTheViewThroughTheRoundedCornersAndReportsFailures() throws Exception {
        ImageServer server = new ImageServer();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        ImageView image = new ImageView(activity);
        // A 64x48 view, whose size sets the size of the loaded bitmap.
        screen.addView(image, 64, 48);
        // Records the result code and the data object of each load.
        IServiceCallback callback = (code, msg, data) -> posted.add(new Object[]{code, data});

        // An 80x40 image with corner radius 8 arrives as a 64x48 ARGB_8888 bitmap, and the
        // drawable handed to the callback is the one set on the view.
        ImageLoader.load(activity, server.url("/image/80x40.png"), null, null, 8, image, callback);
        Object[] loaded = awaitImage();
        assertEquals(0, loaded[0]);
        assertSame(image.getDrawable(), loaded[1]);
        Bitmap bitmap = ((GlideBitmapDrawable) loaded[1]).getBitmap();
        // centre-cropped to the view, then rounded on a bitmap with alpha
        assertEquals("64x48 ARGB_8888", bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());

        ImageLoader.load(activity, server.url("/missing.png"), null, null, 8, image, callback);
        // A path the server does not have is reported with code -1.
        assertEquals(-1, awaitImage()[0]);

        // A source that is neither a URL nor a string, with radius 0, produces no callback once
        // the looper is idle.
        ImageLoader.load(activity, 42, null, null, 0, image, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.isEmpty());
        try {
            // A null context is refused with an IllegalArgumentException; the server is stopped
            // once that refusal is seen.
            ImageLoader.load(null, server.url("/image/8x8.png"), null, null, 0, image, callback);
            throw new AssertionError("a null context was accepted");
        } catch (IllegalArgumentException refused) {
            server.stop();
        }
    }
}
