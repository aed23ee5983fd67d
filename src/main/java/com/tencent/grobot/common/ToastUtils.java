/*
 * Singleton that keeps the last Toast so the next call can cancel it; the kept toast is made from
 * the application context, so it holds no Activity.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the one still showing.
 */
public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();
    private Toast toast;

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showTextToast(Context context, String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
