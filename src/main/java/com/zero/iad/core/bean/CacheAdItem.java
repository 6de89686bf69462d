/*
 * Wraps a saved splash ad with its image-cache flag and save time in public mutable fields;
 * isExpire compares savedAt with the current clock.
 */
package com.zero.iad.core.bean;

/**
 * A splash ad kept for the next start (as JSON under "ad_cache"): the ad, whether its images were
 * cached, and when it was saved.
 */
public class CacheAdItem {

    // a saved splash ad is shown within a day of being fetched
    private static final long EXPIRE_MILLIS = 24 * 60 * 60 * 1000L;

    public AdItem ad;
    public boolean imageCached;
    public long savedAt;

    public CacheAdItem(AdItem ad, boolean imageCached, long savedAt) {
        this.ad = ad;
        this.imageCached = imageCached;
        this.savedAt = savedAt;
    }

    /**
     * Example: savedAt 0 checked at 86,400,001 ms gives true, while exactly 86,400,000 ms is not
     * yet expired.
     */
    public boolean isExpire() {
        return System.currentTimeMillis() - savedAt > EXPIRE_MILLIS;
    }
}
