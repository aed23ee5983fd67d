package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx LinearLayoutManager (outside code): the orientation a RecyclerView lays
 * its children out in.
 */
public class LinearLayoutManager {
    final int orientation;

    /**
     * Ignores reverseLayout, unlike androidx.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
