/*
 * Immutable pair of placement id and url, set once by the constructor and only read back through
 * its getters.
 */
package com.zero.iad.core.bean;

/**
 * An ad opening handed to an InterceptListener instead of being opened by the SDK: the
 * placement and the url (or deeplink) that would have been opened.
 */
public class IntercaptInfor {

    private final String placementId;
    private final String url;

    public IntercaptInfor(String placementId, String url) {
        this.placementId = placementId;
        this.url = url;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUrl() {
        return url;
    }
}
