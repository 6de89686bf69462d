/*
 * Implements uploading on top of CacheManager, which the constructor initializes with the context.
 * appendData and submitRecords turn the stream number into a boolean, and onUploaded only logs the
 * result.
 */
package com.transsion.athena.upload.impl;

import android.content.Context;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.storage.CacheManager;

public class DefaultUploader extends BaseUploader {

    private static final String TAG = DefaultUploader.class.getName();

    public DefaultUploader(Context context) {
        super(context);
        CacheManager.init(context, 3072000L);
    }

    @Override
    public boolean appendData(String data, int tid, int stream) {
        // Stream 0 maps to false and every other stream to true, so all non-zero streams share one
        // cache flag.
        return CacheManager.appendData(stream != 0, tid, data);
    }

    @Override
    protected boolean submitRecords(int tid, int stream) {
        NetUtils.logger.debug("submitRecords streamFlag:" + stream);
        return CacheManager.uploadFiles(tid, stream != 0, this);
    }

    @Override
    protected long getCacheSize() {
        return CacheManager.getCacheSize();
    }

    @Override
    public void onUploaded(String tid, boolean isSuccess) {
        NetUtils.logger.debug("upload " + "tid:" + tid + " result is " + isSuccess);
    }
}
