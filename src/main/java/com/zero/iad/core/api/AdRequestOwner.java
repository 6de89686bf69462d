/*
 * Gives loaders their originating request and whether it has timed out.
 */
package com.zero.iad.core.api;

import com.zero.iad.core.ad.request.AdRequest2;

public interface AdRequestOwner {
    AdRequest2 getAdRequest();

    boolean isTimeout();
}
