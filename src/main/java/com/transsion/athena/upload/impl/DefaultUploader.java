package com.transsion.athena.upload.impl;

import android.content.Context;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.storage.CacheManager;

/**
 * An uploader backed by CacheManager. Any nonzero stream index counts as true for the stream
 * argument.
 */
public class DefaultUploader extends BaseUploader {

    private static final String TAG = DefaultUploader.class.getName();

    public DefaultUploader(Context context) {
        super(context);
        CacheManager.init(context, 3072000L);
    }

    @Override
    public boolean isUploadAllowed(String tid, int flag, int stream) {
        return CacheManager.appendData(stream != 0, flag, tid);
    }

    @Override
    protected boolean submitRecords(int flag, int stream) {
        NetUtils.logger.debug("submitRecords streamFlag:" + stream);
        return CacheManager.uploadFiles(flag, stream != 0, this);
    }

    /**
     * BaseUploader.submitAll skips a stream while this returns 0 or less. This implementation
     * returns the cache size.
     */
    @Override
    protected long getUploadInterval() {
        return CacheManager.getCacheSize();
    }

    @Override
    public void onUploaded(String pathname, boolean isSuccess) {
        NetUtils.logger.debug("upload " + "tid:" + pathname + " result is " + isSuccess);
    }
}
