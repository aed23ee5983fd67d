/*
 * Builds one row of a flow table as single-line text cells laid out horizontally, with widths
 * shared out by weight. refreshData sets the row's weight sum and appends one cell per item, each
 * made by buildTextView. Title cells use the title color and can keep their text hidden; other
 * cells use the item color and their text can be selected. Each call adds cells after any existing
 * children.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsFlowNode;

public class FlowItemView extends LinearLayout {
    public FlowItemView(Context context) {
        this(context,null);
    }

    public FlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal orientation lets the cells share the row width by their layout weights.
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private TextView buildTextView(String text, boolean isTitle, float weight, boolean hideTitleText){
        TextView textView = new TextView(getContext());
        // Width 0 with a weight makes the cell's width come only from its share of the weight sum;
        // the height is fixed at 25 dp.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,  ViewUtils.dip2px(getContext(),25f),weight);
        textView.setLayoutParams(param);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setPadding(ViewUtils.dip2px(getContext(),10f),0,0,0);
        textView.setMaxLines(1);
        textView.setSingleLine();
        // Text that is too long stays on one line and ends in an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if(isTitle){
            textView.setTextColor(getContext().getResources().getColor(R.color.chat_flow_title_color));

        }else{
            textView.setTextColor(getContext().getResources().getColor(R.color.chat_flow_item_text_color));
            textView.setTextIsSelectable(true);
        }
        textView.setTextSize(11f);
        // A title cell with hideTitleText gets no text, but it is still added with its width and
        // height, so the columns stay aligned.
        if(!isTitle || !hideTitleText){
            textView.setText(text);
        }
        return textView;
    }



    public void refreshData(AnsFlowNode.FlowElement element, float[] weightArray, boolean isTitle, boolean hideTitleText){
        // A null element or item list adds no cells.
        if(element==null || element.itemList == null){
            return;
        }
        float sum = 0;
        // With weights, the sum is all the entries, so {2, 1, 1} gives 4; without them it is the
        // item count, and every cell then weighs 1.
        if(weightArray!=null) {
            for(float f:weightArray){
                sum+=f;
            }
        }else{
            sum = element.itemList.size();
        }

        setWeightSum(sum);

        for(int i=0;i<element.itemList.size();i++){
            String item = element.itemList.get(i);
            float weight = 1f;
            if(weightArray!=null){
                // Items past the end of the weight array get weight 1, which is not counted in the
                // sum.
                if(i<weightArray.length) {
                    weight = weightArray[i];
                }
            }
            // A null item becomes an empty cell, so later cells keep their column position.
            if(item == null){
                item = "";
            }
            addView(buildTextView(item,isTitle,weight,hideTitleText));
        }

    }
}
