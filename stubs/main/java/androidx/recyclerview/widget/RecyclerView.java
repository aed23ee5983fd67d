package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for androidx RecyclerView (outside code): a view group whose layout manager lays its
 * children out in a line.
 */
public class RecyclerView extends LinearLayout {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // Keeps only the orientation, whereas androidx's RecyclerView keeps and uses the manager
        // itself.
        setOrientation(layoutManager.orientation);
    }
}
