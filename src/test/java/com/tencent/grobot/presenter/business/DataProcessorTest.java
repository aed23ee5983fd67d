/*
 * Tests DataProcessor.parseAnswer, which turns one answer's items into display nodes. The output
 * covers linked text followed by options, gift cells, picture and mixed component tables, flow
 * tables built from tool JSON, and hot question lists. A leading timestamp is added depending on
 * the time since the last message. The helpers build a single AnswerItem of one type and parse it
 * with both times 0 and no options, so those results have no timestamp.
 */
package com.tencent.grobot.presenter.business;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.URLSpan;

import com.tencent.grobot.common.model.*;
import com.tencent.grobot.presenter.jce.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** Answers from the server turned into display nodes. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessorTest {

    /**
     * The type is cast to byte for AnswerItem; components may include null entries, which the
     * tests use to check that nulls are skipped.
     */
    private static ArrayList<AnswerItem> item(int type, AnswerComponent... content) {
        return new ArrayList<>(Collections.singletonList(new AnswerItem((byte) type, new ArrayList<>(Arrays.asList(content)))));
    }

    private static List<BaseNode> parse(ArrayList<AnswerItem> items) {
        // The previous and current times are both 0, so no timestamp node comes first.
        return DataProcessor.parseAnswer("q-1", "a-1", (byte) 0, 0, 0, items, null);
    }

    private static AnswerComponent tool(String toolData, String errMsg) {
        AnswerComponent comp = new AnswerComponent();
        comp.tool_data = toolData;
        comp.err_msg = errMsg;
        return comp;
    }

    private static List<List<String>> rows(AnsFlowNode node) {
        List<List<String>> rows = new ArrayList<>();
        for (AnsFlowNode.FlowElement row : node.flowList) {
            rows.add(row.itemList);
        }
        return rows;
    }

    @Test
    public void textAnswersLinkTheirWordAndOptionsComeLast() {
        AnswerComponent comp = new AnswerComponent();
        comp.text = "see the shop page";
        comp.url = "http://shop.example";
        comp.link_word = "shop";
        ArrayList<OptionItem> options = new ArrayList<>(Collections.singletonList(new OptionItem("o-1", "more", (byte) 0)));

        List<BaseNode> nodes = DataProcessor.parseAnswer("q-1", "a-1", (byte) 0, 0, 0, item(DataProcessor.ANSWER_ITEM_TEXT, comp), options);

        AnsTextNode text = (AnsTextNode) nodes.get(0);
        assertEquals(Arrays.asList("a-1", "q-1", "see the shop page"), Arrays.asList(text.answerId, text.questionId, text.text.toString()));
        URLSpan[] links = ((Spanned) text.text).getSpans(0, text.text.length(), URLSpan.class);
        assertEquals("http://shop.example", links[0].getURL());
        // The link covers link_word where it occurs in the text: shop starts at index 8 of see the
        // shop page.
        assertEquals(8, ((Spanned) text.text).getSpanStart(links[0]));
        assertEquals(options, ((AnsOptionNode) nodes.get(1)).optionItems);
        // Exactly two nodes, with no timestamp because both times are 0.
        assertEquals(2, nodes.size());
        AnswerComponent gift = new AnswerComponent();
        gift.ams_id = "ams-1";
        gift.group_id = "group-2";
        gift.card_image = "gift.png";
        // The null component before the gift is skipped, so the first cell is the gift.
        BaseNode.PicStyleElement cell = ((AnsGiftNode) parse(item(DataProcessor.ANSWER_ITEM_GIFT, null, gift)).get(0)).gifList.get(0);
        assertEquals(Arrays.asList("ams-1", "group-2", "gift.png"), Arrays.asList(cell.amsId, cell.groupId, cell.imageUrl));
    }

    @Test
    public void componentTablesTakeThumbnailsAndSwitchToTheToolStyleForText() {
        AnswerComponent image = new AnswerComponent();
        image.card_image = "thumb.png";
        AnsComponentNode pictures = (AnsComponentNode) parse(item(DataProcessor.ANSWER_ITEM_PIC, image, null)).get(0);
        assertEquals(1, pictures.nodeItemList.size());
        // Type 2 marks a picture cell, and a table of pictures only keeps node type 0.
        assertEquals(Arrays.asList(2, "thumb.png"), Arrays.asList(pictures.nodeItemList.get(0).type, pictures.nodeItemList.get(0).imageUrl));
        assertEquals(0, pictures.getNodeType());

        AnswerComponent video = new AnswerComponent();
        video.element = new AnswerElement("", "", "", "clip", "", "clip.mp4", "video", "");
        AnswerComponent text = new AnswerComponent();
        text.element = new AnswerElement("", "", "", "", "", "", "text", "read this");
        List<BaseNode.PicStyleElement> cells = ((AnsComponentNode) parse(item(DataProcessor.ANSWER_ITEM_CONTAINER, video, text)).get(0)).nodeItemList;
        // The video cell gets type 3 with clip as its cover text, and the text cell gets type 5
        // with read this; a text cell switches the node to CHAT_ITEM_TOOL.
        assertEquals(Arrays.asList(3, "clip", 5, "read this"), Arrays.asList(cells.get(0).type, cells.get(0).coverText, cells.get(1).type, cells.get(1).coverText));
        assertEquals(DataProcessor.CHAT_ITEM_TOOL, parse(item(DataProcessor.ANSWER_ITEM_CONTAINER, video, text)).get(0).getNodeType());
    }

    @Test
    public void flowTablesHaveAHeadThenRowsOrTheErrorRow() {
        // head gives the first row, and head_column names the keys read from each list entry;
        // widths 2 and x become weights 2 and 1, so a non-numeric width counts as 1.
        String data = "{\"head\":[\"Time\",\"Item\"],\"head_column\":[\"t\",\"i\"],\"list\":[{\"t\":\"1\",\"i\":\"sword\"},{\"t\":\"2\",\"i\":\"shield\"}],"
                + "\"head_column_width\":[2,\"x\"]}";
        AnsFlowNode table = (AnsFlowNode) parse(item(DataProcessor.ANSWER_ITEM_FLOW, tool(data, "none"))).get(0);
        assertEquals(Arrays.asList(Arrays.asList("Time", "Item"), Arrays.asList("1", "sword"), Arrays.asList("2", "shield")), rows(table));
        assertArrayEquals(new float[]{2f, 1f}, table.weights, 0f);
        assertFalse(table.isErrorMsg);
        // flowListAction stays empty because the component has no url.
        assertEquals("", table.flowListAction);

        // An empty list gives the head row and then a row holding err_msg; with no widths, weights
        // stay null.
        AnsFlowNode empty = (AnsFlowNode) parse(item(DataProcessor.ANSWER_ITEM_FLOW, tool("{\"head\":[\"Time\"],\"list\":[]}", "none"))).get(0);
        assertEquals(Arrays.asList(Arrays.asList("Time"), Arrays.asList("none")), rows(empty));
        assertNull(empty.weights);

        // With empty tool_data, err_msg becomes a single error row; the component whose err_msg is
        // also empty yields no node, so only one comes back.
        List<BaseNode> errors = parse(item(DataProcessor.ANSWER_ITEM_FLOW, tool("", "tool down"), tool("", "")));
        assertEquals(1, errors.size());
        assertEquals(Collections.singletonList(Collections.singletonList("tool down")), rows((AnsFlowNode) errors.get(0)));
        assertTrue(((AnsFlowNode) errors.get(0)).isErrorMsg);
    }

    @Test
    public void hotQuestionsKeepOnlyComponentsWithQuestions() {
        AnswerComponent hot = new AnswerComponent();
        hot.title = "Popular";
        hot.question = new ArrayList<>(Collections.singletonList(new QuestionElement()));
        // A component without a question list is left out, and when none has questions no node is
        // made.
        HotQuNode node = (HotQuNode) parse(item(DataProcessor.ANSWER_ITEM_HOT, hot, new AnswerComponent())).get(0);
        assertEquals(1, node.hotQuItems.size());
        assertEquals("Popular", node.hotQuItems.get(0).title);
        assertTrue(parse(item(DataProcessor.ANSWER_ITEM_HOT, new AnswerComponent())).isEmpty());
    }

    @Test
    public void aTimestampComesFirstOrAfterMoreThanFiveMinutes() {
        ArrayList<AnswerItem> items = item(DataProcessor.ANSWER_ITEM_TEXT, new AnswerComponent());
        // INVLID_TIME as the previous time makes a timestamp marked latest.
        TimestampNode first = (TimestampNode) DataProcessor.parseAnswer("", "", (byte) 0, DataProcessor.INVLID_TIME, 0, items, null).get(0);
        assertTrue(first.isShowLatestTime);
        // A gap of exactly 300000 ms adds no timestamp; 300001 ms adds one that is not marked
        // latest.
        assertEquals(1, DataProcessor.parseAnswer("", "", (byte) 0, 0, 300000, items, null).size());
        TimestampNode later = (TimestampNode) DataProcessor.parseAnswer("", "", (byte) 0, 0, 300001, items, null).get(0);
        assertFalse(later.isShowLatestTime);
        // Null items give no nodes at all, not even the timestamp.
        assertTrue(DataProcessor.parseAnswer("", "", (byte) 0, DataProcessor.INVLID_TIME, 0, null, null).isEmpty());
    }
}
