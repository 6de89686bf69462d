package com.zero.adx.util;

import android.os.Looper;

/**
 * Get the current thread Type.
 *
 */
public class ThreadUtil {

    public static boolean isMainThread() {
        // A thread without a Looper gets null here and reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
