/*
 * Uploaders implement two calls: appendData stores one record for a tid and stream, and submitAll
 * sends the cached records for a tid.
 */
package com.transsion.athena.upload.impl;

public interface Uploader {

    boolean submitAll(int tid);

    boolean appendData(String data, int tid, int stream);

}
