/*
 * Shared loader state: a weak link to the owning request and the load start time, used to drop
 * late callbacks and to time reports.
 */
package com.zero.iad.core.platform;

import com.zero.iad.core.api.AdRequestOwner;
import com.zero.adx.util.NetworkTypeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BasePlatformAd {

    public WeakReference<AdRequestOwner> adRef;
    public Long requestTime;

    public  BasePlatformAd(AdRequestOwner owner) {
        adRef = new WeakReference<>(owner);
    }

    /**
     * The owner is held weakly, so this turns false once the owner is collected or reports a
     * timeout.
     */
    public boolean isValid() {
        return adRef != null && adRef.get() != null && !adRef.get().isTimeout();
    }


    /**
     * requestTime must be set first, because unboxing a null Long throws; for example, requestTime
     * 1000 and a current time of 1750 give during "750".
     */
    public HashMap<String, String> buildReportMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
        map.put("during", String.valueOf(System.currentTimeMillis() - requestTime));
        return map;
    }
}
