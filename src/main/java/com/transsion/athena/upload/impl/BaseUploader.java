/*
 * Holds the upload logic shared by uploaders. submitAll reports code 104, then asks the subclass's
 * submitRecords to send streams 0 and 1 while the cache is non-empty. shouldUpload compares the
 * tid's network flag from ConfigManager with the current connectivity.
 */
package com.transsion.athena.upload.impl;

import android.content.Context;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.storage.CacheManager;
import com.transsion.athena.config.Config;
import com.transsion.core.utils.NetworkChecker;

public abstract class BaseUploader implements CacheManager.UploadCallback, Uploader {

    private static final String TAG = BaseUploader.class.getName();

    protected Context context;

    public BaseUploader(Context context) {
        this.context = context;
    }

    @Override
    public boolean submitAll(int tid) {
        Config.getReporter().report(0, 104, "submitRecorder");
        boolean result = true;
        // The cache size is checked before each stream, so stream 1 is skipped once stream 0 has
        // emptied the cache. The result is true when nothing was tried.
        for (int stream = 0; stream < 2; stream++) {
            if (getCacheSize() > 0) {
                result &= submitRecords(tid, stream);
            }
        }
        return result;
    }

    protected abstract long getCacheSize();

    protected abstract boolean submitRecords(int tid, int stream);

    @Override
    public boolean shouldUpload(String tid, int lineNumber) {
        boolean should = true;
        int networkFlag = ConfigManager.getInstance().getNetFlag(Integer.valueOf(tid));
        NetUtils.logger.debug("networkFlag :" + networkFlag + " tid:" + tid);
        if ((networkFlag == 1 && NetUtils.isWifiConnected(context)) || (networkFlag == 0 && NetUtils.hasAnyNetwork(context))) {
            should = true;
        } else {
            should = false;
            NetUtils.logger.debug("TEST Network Flag:" + networkFlag +" NetState:"+NetworkChecker.getNetworkType()+" lineNumber:"+lineNumber);
            Config.getReporter().report(Integer.parseInt(tid), 165, "Network Flag:" + networkFlag+" NetState:"+NetworkChecker.getNetworkType()+" lineNumber:"+lineNumber);
        }
        return should;
    }
}
