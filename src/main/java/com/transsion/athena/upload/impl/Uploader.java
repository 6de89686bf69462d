package com.transsion.athena.upload.impl;

public interface Uploader {

    /**
     * In BaseUploader, returns false if any attempted stream submission failed.
     */
    boolean submitAll(int flag);

    boolean isUploadAllowed(String tid, int flag, int stream);

}
