/*
 * Keeps one application Context for the whole process, set by the first init call and handed out
 * by getContext, which throws until then. Debug and enabled flags are held in static fields beside
 * it.
 */
package com.transsion.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.transsion.core.debug.DebugSettings;
import com.transsion.core.setup.ContextSetup;
import com.transsion.core.startup.StartupTasks;

public class AppContext {
    private static boolean enabledFlag = false;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static boolean isDebug;
    /**
     * Stores the application context, not the one passed in, before running startup tasks, so
     * those tasks can already call getContext; later calls do nothing.
     */
    public static void init(Context context) {
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
            StartupTasks.run();
            ContextSetup.attach(getContext());
        }
    }

    public static boolean isInitialized() {
        return context != null; // 只要成功调用过一次 init() 就为 true
    }

    public static Context getContext() {
        if (null == context) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Keeps the flag in memory and also writes it through a DebugSettings editor.
     */
    public static void setDebug(boolean enableDebug) {
        AppContext.isDebug = enableDebug;
        new DebugSettings.Editor().setDebug(enableDebug);
    }

    public static void setEnabledFlag(boolean enabledFlag) {
        AppContext.enabledFlag = enabledFlag;
    }

    public static boolean isEnabledFlag() {
        return enabledFlag;
    }
}
