/*
 * Supplies the interstitial format to AdAdapter. createAd finds the network's interstitial class
 * through AdRegistry and calls its (Context, cid, pmid, TrackInfor) constructor. The other
 * overrides cast to BaseInterstitial, and interstitialCache holds extra ads per slot id.
 * getInterstitial is how the caller gets the ad to show after a load.
 */
package com.zero.mediation.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.AdAdapter;
import com.zero.mediation.handler.AdListeners;
import com.zero.mediation.util.AdRegistry;

/**
 * Adapter that builds interstitials by reflection from the registry, as BannerHandler does
 * banners, and falls back to the slot cache when its own ad is missing or expired.
 */
public class InterstitialHandler extends AdAdapter {
    /**
     * Static, so one cache serves every handler; entries are keyed by slot id.
     */
    private static AdCache<BaseInterstitial> interstitialCache = new AdCache<BaseInterstitial>();

    public InterstitialHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    /**
     * Null when the network has no registered interstitial class or construction fails.
     */
    @Override
    protected Iad createAd(Context context, NetWork netWork, ResponseBody responseBody, int requestType) {
        String className = AdRegistry.getInterClassName(netWork.getId());
        Class<?> clz = AdRegistry.getInstance().getAdapterClasses().get(className);
        // An unregistered network gives an empty class name; if either check fails, this network
        // is skipped.
        if (TextUtils.isEmpty(className) || clz == null) {
            return null;
        }
        try {
            BaseInterstitial interstitial = (BaseInterstitial) clz
                    .getConstructor(Context.class, String.class, String.class, TrackInfor.class)
                    .newInstance(context, responseBody.getCid(), netWork.getPmid(),
                            BaseAd.createTrackInfor(netWork, responseBody, slotId));
            interstitial.setPriority(netWork.getPriority());
            interstitial.setTtl(netWork.getTtl());
            interstitial.setAdSource(netWork.getId());
            return interstitial;
        } catch (Exception e) {
            AdLogUtil.Log().e("InterstitialHandler", "cannot build " + className + ": " + e);
            return null;
        }
    }

    @Override
    protected void forwardRequestBody(Object object, TAdRequestBody requestBody) {
        // The ad's own body holds the NetworkListener set by AdAdapter.load; only a listener that
        // implements BodyListener is updated, and any other is left as it is.
        TAdRequestBody body = ((BaseInterstitial) object).getRequestBody();
        TAdAllianceListener listener = body == null ? null : body.getAllianceListener();
        if (listener instanceof AdListeners.BodyListener) {
            ((AdListeners.BodyListener) listener).updateRequestBody(requestBody);
        }
    }

    @Override
    protected void destroyObject(Object object) {
        ((BaseInterstitial) object).destroyAd();
    }

    @Override
    protected void notifyLoaded(Object object) {
        // The ad itself is not passed on; the caller's listener hears only that a load finished.
        if (adRequestBody.getAllianceListener() != null) {
            adRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    @Override
    protected AdCache<BaseInterstitial> getAdCache() {
        return interstitialCache;
    }

    @Override
    protected boolean hasCachedAd() {
        // Overwrites cachedAd on every call, leaving it null when the slot's cache has nothing.
        cachedAd = interstitialCache.getCache(slotId);
        return cachedAd != null;
    }

    /** The loaded interstitial, else one from the cache when it is missing or expired. */
    public BaseInterstitial getInterstitial() {
        BaseInterstitial interstitial = (BaseInterstitial) getAdObject();
        // The cache is tried only when the loaded ad is missing or expired, and used only if it
        // has an ad; otherwise the expired ad, or null, is returned.
        if (interstitial == null || interstitial.isExpired()) {
            BaseInterstitial cached = interstitialCache.getCache(slotId);
            if (cached != null) {
                interstitial = cached;
            }
        }
        return interstitial;
    }
}
