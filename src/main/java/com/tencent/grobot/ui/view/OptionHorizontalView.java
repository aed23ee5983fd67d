/*
 * A RecyclerView whose layout is fixed to a horizontal linear list. The one- and two-argument
 * constructors pass on to the three-argument one, which stores the context and sets the layout
 * manager.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class OptionHorizontalView extends RecyclerView {

    private Context context;

    public OptionHorizontalView(Context context) {
        this(context,null);
    }

    public OptionHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public OptionHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Passing false keeps the item order unreversed, so the first item sits at the start edge.
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));
    }
}
