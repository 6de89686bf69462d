/*
 * Toast.makeText needs a thread with a Looper, so show should be called from the main thread.
 */
package com.transsion.core.utils;

import android.widget.Toast;

import com.transsion.core.AppContext;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
