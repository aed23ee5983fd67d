/*
 * Chat input bar, inflated from a layout, with a text field, a send button and a flow button; all
 * output goes to the Handler given by setMainHandler. Send and the keyboard's send or done action
 * both trim the text, clear the field and check it against debug commands; otherwise they post a
 * QueryParam as message 1001. An empty field sends the current hint question instead and moves the
 * hint to the next one. setHintSource fills the hint list and shows its first entry as the field
 * hint.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.R;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.presenter.jce.AssocQuestion;

import java.util.ArrayList;

public class InputView extends RelativeLayout {

    private Button sendBtn;
    private View flowBtn;
    private EditText inputText;
    /**
     * Null until setMainHandler is called; while it is null, sends and flow clicks post nothing.
     */
    private Handler handler = null;
    /**
     * Holds only AssocQuestion entries; setHintSource replaces them and switchToNextQuery cycles
     * through them.
     */
    ArrayList<AssocQuestion> hintSource = new ArrayList<>();
    /**
     * The hint question sent when the field is empty; while it is null, an empty send is refused
     * with a toast.
     */
    private AssocQuestion currentQuery = null;


    public InputView(Context context) {
        this(context,null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildSubview();
    }

    private void buildSubview(){
        // Inflating with this view as the root attaches the layout's children directly to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_view_layout,this);
        inputText = view.findViewById(R.id.container_inputView);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_DONE){
                    sendMessage();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the send.
                return false;
            }
        });

        flowBtn = view.findViewById(R.id.container_flow);
        flowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null){
                    // Posts message 1003 with a fixed label string as its object.
                    handler.sendMessage(handler.obtainMessage(1003,"自助工具"));
                }
            }
        });
        sendBtn = view.findViewById(R.id.container_send);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

    }
    private boolean checkDebug(String message){
        /* debug命令模式 */
        if(!TextUtils.isEmpty(message)){
            /* 日志打印 */
            if(message.equals("xy_debug_log:open")){
                TLog.setDebugSwitch(true);
                return true;
            }
            if(message.equals("xy_debug_log:close")){
                TLog.setDebugSwitch(false);
                return  true;
            }
            /* 服务器类型配置 */
            if(message.equals("xy_debug_server:open")){
                TLog.setServerDebug(true);
                return true;
            }
            if(message.equals("xy_debug_server:close")){
                TLog.setServerDebug(false);
                return true;
            }
            if(message.equals("xy_debug_show:ver")){
                // Logs the SDK version at error level.
                Log.e("SDKINFO",DeviceUtils.getVersion());
                return true;
            }
        }
        return false;
    }

    private void sendMessage(){
        String message = inputText.getText().toString().trim();
        // The field is cleared before any check, so a debug command or a refused empty send also
        // empties it.
        inputText.setText("");
        if(checkDebug(message)){
            // 拦截debug命令
            return;
        }
        String id = "";
        int queryType = PresenterService.RobotType.DEFAULT;
        // Empty text with no hint question shows a toast and posts nothing.
        if(TextUtils.isEmpty(message) && currentQuery ==null){
            ToastUtils.getInstance().showTextToast(getContext(),getContext().getString(R.string.toast_send_empty_message),Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(message) && currentQuery!=null){
            // 输入为空时发送当前推荐问题
            queryType = PresenterService.RobotType.INPUT_RECOMMAND;
            // The hint's id and text are sent with the recommendation type. The hint then moves
            // on, so the next empty send uses the next question.
            id = currentQuery.question_id;
            message = currentQuery.question;
            switchToNextQuery();
        }
        if(handler!=null){
            // Non-empty text goes with an empty id and the default robot type.
            QueryParam param = new QueryParam();
            param.questionId = id;
            param.question = message;
            param.robotType = queryType;
            handler.sendMessage(handler.obtainMessage(1001,param));
        }

    }

    private void switchToNextQuery() {
        // With an empty hint list the current query stays.
        if(currentQuery!=null && !hintSource.isEmpty()) {
            // The index wraps around: in a list of 3, 0 goes to 1, 1 to 2 and 2 back to 0; a
            // current query not in the list (-1) goes to 0.
            int index = hintSource.indexOf(currentQuery);
            if(index>=0 && index<hintSource.size()-1) {
                index ++;
            }else{
                index = 0;
            }
            currentQuery = hintSource.get(index);
        }
        if(currentQuery!=null){
            inputText.setHint(currentQuery.question);
        }

    }

    public void setHintSource(ArrayList<? extends Object> list){
        // The list is replaced, not added to; nulls and objects that are not AssocQuestion are
        // skipped. If nothing usable remains, the current query and hint keep their earlier
        // values.
        hintSource.clear();
        if(list!=null){
            for(Object o:list){
                if(o!=null && o instanceof AssocQuestion){
                    hintSource.add((AssocQuestion)o);
                }
            }
        }
        if(hintSource.size()>0) {
            currentQuery = hintSource.get(0);
            if(currentQuery!=null){
                inputText.setHint(currentQuery.question);
            }
        }
    }
    public void setMainHandler(Handler handler){
        this.handler = handler;
    }

    public class QueryParam{
        /**
         * Payload of message 1001. As an inner class, each instance keeps a reference to its
         * InputView.
         */
        public String questionId="";
        public String question="";
        public int robotType=0;
    }

    public void setMargin(int leftMargin){
        // Takes effect only once the view has layout params; setLayoutParams passes the changed
        // margin back so the view is laid out again.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if(params!=null) {
            params.leftMargin = leftMargin;
            setLayoutParams(params);
        }
    }
}
