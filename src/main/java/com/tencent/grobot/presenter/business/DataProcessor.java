/*
 * Turns answer data from responses into the display nodes of the chat list, and builds question
 * nodes. parseAnswer is the entry point. It adds a timestamp node when enough time has passed,
 * then sends each AnswerItem by tpl_type to a builder for text, picture-style components, tool
 * tables, hot questions or gifts. The option toolbar is appended last. Tool tables are read from
 * the JSON in tool_data through parseJson and DataConvert, with an error row from err_msg when
 * data is missing. One atomic counter, shared by all callers, numbers every question.
 */
package com.tencent.grobot.presenter.business;

import android.text.TextUtils;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GRobotManager;
import com.tencent.grobot.common.DataConvert;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.model.AnsComponentNode;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.common.model.AnsGiftNode;
import com.tencent.grobot.common.model.AnsOptionNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.HotQuNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProcessor {
    private static final String TAG = "DataProcessor";
    /**
     * Sentinel for lastTime meaning there is no earlier message; buildTimeStampNode then always
     * produces a timestamp.
     */
    public static final int INVLID_TIME = -1000;//不合法的时间戳
    /**
     * Five minutes: 1000 × 60 × 5 = 300000 ms.
     */
    public static final int MAX_TIME_INTERVAL = 1000 * 60 * 5;    //时间戳显示时间间隔，以毫秒计算，默认为五分钟
    // 回答节点类型
    public static final int ANSWER_ITEM_TEXT = 1;   //文本
    public static final int ANSWER_ITEM_PIC = 2;    //图片
    public static final int ANSWER_ITEM_VIDEO = 3;  //视频
    public static final int ANSWER_ITEM_TIP = 4;    //functionItem,
    public static final int ANSWER_ITEM_FLOW = 5;   //flow,
    public static final int ANSWER_ITEM_CONTAINER = 6;      //点击,
    public static final int ANSWER_ITEM_HOT = 7;    //热门相关问题,
    public static final int ANSWER_ITEM_GIFT = 8;   //礼品

    /**
     * Node types for chat rows that are not answer items, kept outside the 1 to 8 range of the
     * tpl_type codes above.
     */
    public static final int CHAT_ITEM_TIMESTAMP = 31;//时间戳
    public static final int CHAT_ITEM_TOOL = 30;//flow,

    /**
     * Starts at 1 and is shared across the whole process. getAndIncrement keeps ids unique across
     * threads. The counter is never reset, so it would wrap after Integer.MAX_VALUE.
     */
    private static AtomicInteger SEQ = new AtomicInteger(1);

    public static class QueGenerator {
        /**
         * Returns the current value, then advances it: the first call gives 1, the second gives 2.
         */
        public static int get() {
            return SEQ.getAndIncrement();
        }
    }

    /**
     * 构造可供显示的回答节点列表：时间戳、各类回答消息及选项
     */
    public static ArrayList<BaseNode> parseAnswer(String questionId, String answerId, byte status, long lastTimeStamp, long curTimeStamp, ArrayList<AnswerItem> answerItems, ArrayList<OptionItem> questionToolBars) {
        // Null or empty answerItems give no timestamp either, so the result may hold only the
        // option node, or nothing when both lists are empty.
        ArrayList<BaseNode> ansItems = new ArrayList<>();
        if (answerItems != null && answerItems.size() > 0) {

            // The timestamp goes first so it appears above the answer it dates.
            BaseNode timeStampNode = buildTimeStampNode(lastTimeStamp, curTimeStamp);
            if (timeStampNode != null) {
                ansItems.add(timeStampNode);
            }

            for (AnswerItem item : answerItems) {
                parseAnswers(questionId, answerId, status, item, ansItems);
            }
        }
        // Options are appended after all answer nodes, and are added even when there are no answer
        // items.
        if (questionToolBars != null && questionToolBars.size() > 0) {
            AnsOptionNode ansOptionNode = new AnsOptionNode();
            ansOptionNode.optionItems = questionToolBars;
            ansItems.add(ansOptionNode);
        }
        return ansItems;
    }

    /**
     * 按TPL_TYPE将单条回答转换为节点，增加TPL_TYPE时需同步更新
     */
    private static void parseAnswers(String questionId, String answerId, byte status, AnswerItem answerItem, ArrayList<BaseNode> list) {
        if (answerItem == null || list == null) {
            return;
        }
        // Items without content are dropped here, so the builders below can iterate content
        // without a null check.
        if (answerItem.content == null || answerItem.content.size() <= 0) {
            return;
        }
        switch (answerItem.tpl_type) {
            // Each text component becomes its own node, with no null check; buildAnsTextNode
            // always returns a node.
            case ANSWER_ITEM_TEXT:
                for (AnswerComponent comp : answerItem.content) {
                    AnsTextNode ansTextNode = buildAnsTextNode(answerId, questionId, status, comp);
                    list.add(ansTextNode);
                }
                break;
            // These four types share one table-like node, and each element inside it carries its
            // own type.
            case ANSWER_ITEM_PIC:
            case ANSWER_ITEM_VIDEO:
            case ANSWER_ITEM_TIP:
            case ANSWER_ITEM_CONTAINER:
                AnsComponentNode ansComponentNode = buildAnsComponentNode(answerItem);
                list.add(ansComponentNode);
                break;
            // Each flow component becomes a separate table node; components with neither header
            // data nor error text are skipped.
            case ANSWER_ITEM_FLOW:
                for (AnswerComponent comp : answerItem.content) {
                    AnsFlowNode ansFlowNode = buildAnsFlowNode(comp);
                    if (ansFlowNode != null) {
                        list.add(ansFlowNode);
                    }
                }
                break;
            case ANSWER_ITEM_HOT:
                HotQuNode hotQuItem = buildHotQuNode(answerItem);
                if (hotQuItem != null) {
                    list.add(hotQuItem);
                }
                break;
            case ANSWER_ITEM_GIFT:
                AnsGiftNode ansGiftNode = buildAnsGiftNode(answerItem);
                if (ansGiftNode != null) {
                    list.add(ansGiftNode);
                }
                break;
            // Unknown tpl_type values add nothing, so a new type stays invisible until it gets a
            // case here.
            default:
                break;
        }
    }

    /**
     * Copies each non-null component into a picture element tagged with the gift tpl_type. Returns
     * null when no element results; otherwise it initialises the gift parameters on the filled
     * list.
     */
    private static AnsGiftNode buildAnsGiftNode(AnswerItem answerItem) {
        if (answerItem == null) {
            return null;
        }

        AnsGiftNode ansGiftNode = new AnsGiftNode();
        for (AnswerComponent comp : answerItem.content) {
            if (comp == null) {
                continue;
            }
            BaseNode.PicStyleElement picStyleElement = new BaseNode.PicStyleElement();
            picStyleElement.type = answerItem.tpl_type;
            picStyleElement.thumbImageUrl = comp.card_image;
            picStyleElement.imageUrl = comp.image;
            picStyleElement.coverText = comp.package_name;
            picStyleElement.actionUrl = comp.url;
            picStyleElement.amsId = comp.ams_id;
            picStyleElement.groupId = comp.group_id;
            //未设置原图时使用缩略图
            if (!TextUtils.isEmpty(picStyleElement.thumbImageUrl) && TextUtils.isEmpty(picStyleElement.imageUrl)) {
                picStyleElement.imageUrl = picStyleElement.thumbImageUrl;
            }
            ansGiftNode.gifList.add(picStyleElement);
        }
        if (ansGiftNode.gifList.size() == 0) {
            return null;
        }
        ansGiftNode.initGiftParam();
        return ansGiftNode;
    }

    /**
     * Always returns a node; with a null component, only initTime runs, and ids, status and text
     * stay unset.
     */
    private static AnsTextNode buildAnsTextNode(String answerId, String questionId, byte status, AnswerComponent comp) {
        AnsTextNode ansTextNode = new AnsTextNode();
        if (comp != null) {
            ansTextNode.questionId = questionId;
            ansTextNode.answerId = answerId;
            ansTextNode.status = status;
            ansTextNode.parseRichText(comp.text, comp.url, comp.link_word);
        }
        ansTextNode.initTime();
        return ansTextNode;
    }

    /**
     * 创建表格形式组件
     * 多种回答类型共用这个组件，type用来区分类型
     */
    private static AnsComponentNode buildAnsComponentNode(AnswerItem answerItem) {
        if (answerItem == null) {
            return null;
        }
        AnsComponentNode ansComponentNode = new AnsComponentNode();
        for (AnswerComponent comp : answerItem.content) {
            if (comp == null) {
                continue;
            }
            BaseNode.PicStyleElement picStyleElement = new BaseNode.PicStyleElement();
            //如果是被挂载到表格下面的p标签,图片类型需要从里面查分出来
            if (answerItem.tpl_type == ANSWER_ITEM_CONTAINER && comp.element != null) {
                // Container entries carry their content type as a string in the nested element,
                // converted here to an int type code.
                picStyleElement.type = DataConvert.stringContentTypeToInt(comp.element.content_type);
                picStyleElement.coverText = comp.element.name;
                picStyleElement.thumbImageUrl = comp.element.card_image;
                picStyleElement.imageUrl = comp.element.image;
                picStyleElement.actionUrl = comp.element.url;
                picStyleElement.resourceId = comp.element.resource_id;
                //如果是文本类型，则coverText为文本内容，也需要显示到聊天界面
                if (picStyleElement.type == 5) {
                    picStyleElement.coverText = comp.element.content;
                    ansComponentNode.setNodeType(CHAT_ITEM_TOOL);
                }

            } else {
                picStyleElement.type = answerItem.tpl_type;
                picStyleElement.coverText = comp.name;
                picStyleElement.thumbImageUrl = comp.card_image;
                picStyleElement.imageUrl = comp.image;
                picStyleElement.actionUrl = comp.url;
                picStyleElement.resourceId = comp.resource_id;
            }
            //未设置原图时使用缩略图
            if (!TextUtils.isEmpty(picStyleElement.thumbImageUrl) && TextUtils.isEmpty(picStyleElement.imageUrl)) {
                picStyleElement.imageUrl = picStyleElement.thumbImageUrl;
            }
            ansComponentNode.nodeItemList.add(picStyleElement);
        }
        // Null when every component was null.
        if (ansComponentNode.nodeItemList.size() == 0) {
            return null;
        }
        return ansComponentNode;

    }

    /**
     * 由问题和回答构造问题对象
     */
    public static QuTextNode parseQuestion(String questionId, String queStr, int order, int quRobotType) {
        // Starts in sending state 0. questionOrderId comes from the shared counter, so each parsed
        // question gets a fresh id, separate from its list position.
        QuTextNode newItem = new QuTextNode();
        newItem.questionId = questionId;
        newItem.text = queStr;
        newItem.position = order;
        newItem.robotType = quRobotType;
        newItem.quSendingState = 0;
        newItem.questionOrderId = QueGenerator.get();
        return newItem;
    }

    /**
     * Builds one row for each object in the listName array. Each row takes, in order, the values
     * under the keys listed in the headName array. For example, head ["a","b"] with list
     * [{"a":"1","b":"2"}] gives the single row ["1","2"]. Empty or null data returns null, not an
     * empty list.
     */
    public static List<AnsFlowNode.FlowElement> parseJson(String headName, String listName, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        List<AnsFlowNode.FlowElement> list = new ArrayList<>();
        // Any JSON error stops the whole parse, but rows completed before it are still returned,
        // so a partial table can result.
        try {

            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArrayHead = jsonObject.getJSONArray(headName);
            JSONArray jsonArrayList = jsonObject.getJSONArray(listName);
            for (int i = 0; i < jsonArrayList.length(); i++) {
                AnsFlowNode.FlowElement flowElement = new AnsFlowNode.FlowElement();
                JSONObject object = jsonArrayList.getJSONObject(i);
                List<String> itemList = new ArrayList<>();
                for (int j = 0; j < jsonArrayHead.length(); j++) {
                    // getString throws when an object lacks a head key, which drops that row and
                    // every row after it.
                    itemList.add(object.getString(jsonArrayHead.getString(j)));

                }
                flowElement.itemList = itemList;
                list.add(flowElement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds a table node: the head list becomes the header row, followed by data rows from
     * parseJson, with an err_msg row as the fallback.
     */
    private static AnsFlowNode buildAnsFlowNode(AnswerComponent answerComponent) {

        if (answerComponent == null) {
            return null;
        }
        AnsFlowNode ansFlowNode = new AnsFlowNode();
        ansFlowNode.timePeriod = answerComponent.time_period;
        ansFlowNode.name = answerComponent.tool_name;
        ansFlowNode.appIndex = answerComponent.app_index;
        ansFlowNode.history = answerComponent.tool_desc;
        // The jump URL stays empty when the component has no url.
        ansFlowNode.flowListAction = buildUrl(answerComponent.url, answerComponent.time_period, answerComponent.tool_name, answerComponent.app_index);
        List<String> headList = DataConvert.getListFromJson("head", answerComponent.tool_data);
        // Without a header, the node shows only the error text and is flagged as an error. With no
        // error text either, the component yields no node.
        if (headList == null || headList.size() == 0) {
            AnsFlowNode.FlowElement errorElement = buildErrorElement(answerComponent.err_msg);
            if (errorElement != null) {
                ansFlowNode.flowList.add(errorElement);
                ansFlowNode.isErrorMsg = true;
            } else {
                return null;
            }
        } else {
            AnsFlowNode.FlowElement headElement = new AnsFlowNode.FlowElement();
            headElement.itemList = headList;
            ansFlowNode.flowList.add(headElement);
            List<AnsFlowNode.FlowElement> tables = parseJson("head_column", "list", answerComponent.tool_data);
            if (tables != null && tables.size() > 0) {
                ansFlowNode.flowList.addAll(tables);
            } else {
                AnsFlowNode.FlowElement errorElement = buildErrorElement(answerComponent.err_msg);
                if (errorElement != null) {
                    ansFlowNode.flowList.add(errorElement);
                }
            }
            // Column weights are optional. Entries that cannot be read as numbers default to 1,
            // and a parse failure only logs, leaving the node without weights. For example,
            // [2,1,"x"] gives weights 2, 1, 1.
            if (!TextUtils.isEmpty(answerComponent.tool_data)) {
                try {
                    JSONObject result = new JSONObject(answerComponent.tool_data);
                    JSONArray weightArray = result.optJSONArray("head_column_width");
                    if (weightArray != null && weightArray.length() > 0) {
                        float[] weights = new float[weightArray.length()];
                        for (int j = 0; j < weightArray.length(); j++) {
                            weights[j] = (float) weightArray.optDouble(j, 1f);
                        }
                        ansFlowNode.weights = weights;

                    }
                } catch (JSONException e) {
                    TLog.d(TAG,"buildAnsFlowNode failed, " + e);
                }

            }

        }

        return ansFlowNode;
    }

    /**
     * Returns null for null or empty text; callers use this to tell whether an error row exists.
     */
    public static AnsFlowNode.FlowElement buildErrorElement(String err_msg) {
        if (!TextUtils.isEmpty(err_msg)) {
            AnsFlowNode.FlowElement errorElement = new AnsFlowNode.FlowElement();
            List<String> errorList = new ArrayList<>();
            errorList.add(err_msg);
            errorElement.itemList = errorList;
            return errorElement;

        }
        return null;
    }

    /**
     * Adds ? when url has no query yet, otherwise &, then the tip suffix and the certificate, app
     * index, time period and title parameters. For example, url "p?x=1" with tool name "a b" ends
     * in "&title=a%2Bb".
     */
    private static String buildUrl(String url, int time_period, String toolName, String appIndex) {
        String jumpUrl = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            String toolParams = "";
            if (!TextUtils.isEmpty(toolName)) {
                try {
                    // The name is URL-encoded twice, so a space becomes + and then %2B; an
                    // encoding failure leaves the title empty.
                    toolParams = URLEncoder.encode(URLEncoder.encode(toolName, "utf-8"), "utf-8");
                } catch (Throwable e) {
                    toolParams = "";
                }
            }
            String certif = "";
            // The certificate comes from the registered PresenterService, and is empty when none
            // is registered.
            PresenterService presenterService = (PresenterService) GRobotManager.getInstance().getServices(PresenterService.class.getSimpleName());
            if (presenterService != null) {
                certif = presenterService.getCertificate();
            }
            jumpUrl += url + GRobotApplication.getInstance().getTipSuffix() + "&certificate=" + certif + "&apiIndex=" + appIndex + "&timePeriod=" + time_period + "&title=" + toolParams;
        }
        return jumpUrl;
    }

    /**
     * 创建热门问题的组件
     */
    private static HotQuNode buildHotQuNode(AnswerItem answerItem) {
        // Keeps only components with a non-empty question list, each becoming one titled group;
        // returns null when none qualifies.
        HotQuNode hotQuItem = new HotQuNode();
        for (AnswerComponent comp : answerItem.content) {
            if (comp == null || comp.question == null || comp.question.size() <= 0) {
                continue;
            }
            HotQuNode.HotQuElement tmpItem = new HotQuNode.HotQuElement();
            tmpItem.title = comp.title;
            tmpItem.contentList = comp.question;
            hotQuItem.hotQuItems.add(tmpItem);
        }
        if (hotQuItem.hotQuItems.size() == 0) {
            return null;
        }
        return hotQuItem;
    }

    /**
     * 构造时间戳节点
     */
    public static BaseNode buildTimeStampNode(long lastTime, long currentTime) {
        // Shows a timestamp when there is no earlier message or the gap is over five minutes. For
        // example, lastTime 0 with currentTime 300001 shows one, while 300000 does not.
        if (lastTime == INVLID_TIME || currentTime - lastTime > MAX_TIME_INTERVAL) {//如果大于五分钟
            TimestampNode item = new TimestampNode();
            // Records the clock at build time, not the currentTime argument.
            item.timestamp = System.currentTimeMillis();
            // Only the no-earlier-message case sets isShowLatestTime.
            if (lastTime == INVLID_TIME) {
                item.isShowLatestTime = true;
            }
            return item;
        }
        return null;
    }
}
