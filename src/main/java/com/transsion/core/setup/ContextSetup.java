/*
 * attach ignores its context, so any call, even with null, does nothing.
 */
package com.transsion.core.setup;

import android.content.Context;

/**
 * Hook run once AppContext holds the application context. This build has nothing to attach.
 */
public class ContextSetup {
    public static void attach(Context context) {
    }
}
