/*
 * run has an empty body, so calling it at any time has no effect.
 */
package com.transsion.core.startup;

/**
 * Tasks run when AppContext is first initialised. This build registers none.
 */
public class StartupTasks {
    public static void run() {
    }
}
