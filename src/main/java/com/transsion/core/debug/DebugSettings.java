/*
 * Editor.setDebug writes the boolean under the key "debug" in the private preferences named by
 * PREFS. apply commits asynchronously, so the call returns before the value reaches disk.
 */
package com.transsion.core.debug;

import android.content.Context;

import com.transsion.core.AppContext;

/**
 * The SDK's persisted debug switch (shared preferences "core_debug_settings").
 */
public class DebugSettings {

    private static final String PREFS = "core_debug_settings";

    public static class Editor {
        public void setDebug(boolean debug) {
            AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean("debug", debug).apply();
        }
    }
}
