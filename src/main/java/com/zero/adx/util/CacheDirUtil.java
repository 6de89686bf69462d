/*
 * Returns the app's external cache directory, which Android reports as null when shared storage is
 * unavailable.
 */
package com.zero.adx.util;

import com.transsion.core.AppContext;

import java.io.File;

/**
 * 缓存目录管理
 *
 */

public class CacheDirUtil {

    /**
     * 获取APP缓存目录
     */
    public static File getCacheDir() {
        return AppContext.getContext().getExternalCacheDir();
    }
}
