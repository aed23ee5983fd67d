/*
 * Layout size helper that reads the density from the Context's resources; adding 0.5 before the
 * cast rounds positive values half up.
 */
package com.tencent.grobot.common;

import android.content.Context;

public class ViewUtils {
    /**
     * dp to pixels, rounded: 25 dp at density 1.5 gives 38 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
