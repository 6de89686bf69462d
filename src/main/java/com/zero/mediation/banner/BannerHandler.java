/*
 * Adapts banner ads to the generic AdAdapter flow. Each generic hook casts its Object to
 * BaseBanner and delegates to a banner-specific method. New banners are built by reflection from
 * the adapter class registered in AdRegistry for the network id, then given the network's
 * priority, ttl and source id. getBanner falls back to the static bannerCache, looked up by
 * slotId, when the held banner is null or expired. setBannerIndex must be called before creation
 * for the index to reach the banner's constructor.
 */
package com.zero.mediation.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd;
import com.zero.mediation.handler.AdAdapter;
import com.zero.mediation.handler.AdListeners;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.util.AdRegistry;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class BannerHandler extends AdAdapter {
    /**
     * Static, so every BannerHandler shares one cache; entries are looked up by slotId, so
     * handlers for the same slot see the same cached banners.
     */
    private static AdCache<BaseBanner> bannerCache = new AdCache<BaseBanner>();

    /**
     * Passed as the int argument of every reflectively built banner; it stays 0 unless
     * setBannerIndex runs before createAd.
     */
    private int bannerIndex;

    @Override
    protected Iad createAd(Context context, NetWork netWork, ResponseBody responseBody, int requestType) {
        return createBanner(context, netWork, responseBody, requestType);
    }

    @Override
    protected void forwardRequestBody(Object object, TAdRequestBody requestBody) {
        notifyBodyListener((BaseBanner) object, requestBody);
    }

    @Override
    protected void destroyObject(Object object) {
        destroyBanner((BaseBanner) object);
    }

    @Override
    protected void notifyLoaded(Object object) {
        notifyAllianceLoad((BaseBanner) object);
    }

    @Override
    public Object getAdObject() {
        return getBanner();
    }

    public BannerHandler(String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    /**
     * Reports the load to the listener on this handler's own request body, not the banner's; with
     * no listener nothing happens.
     */
    protected void notifyAllianceLoad(BaseBanner banner) {
        if (adRequestBody.getAllianceListener() != null) {
            adRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    /**
     * Reaches the banner's own listener, not the handler's, and pushes the new body only if that
     * listener implements AdListeners.BodyListener. Banners without a body or with another
     * listener type are left unchanged.
     */
    protected void notifyBodyListener(BaseBanner banner, TAdRequestBody body) {
        TAdRequestBody requestBody = banner.getRequestBody();
        if (requestBody != null) {
            TAdAllianceListener allianceListener = requestBody.getAllianceListener();
            if (allianceListener != null && allianceListener instanceof AdListeners.BodyListener) {
                ((AdListeners.BodyListener) allianceListener).updateRequestBody(body);
            }
        }
    }

    /**
     * requestType plays no part in creation; every request type goes through the same reflective
     * path.
     */
    protected BaseBanner createBanner(Context context, NetWork netWork, ResponseBody responseBody, int requestType) {
        return createBannerInstance(context, netWork, responseBody);
    }

    /**
     * The base adapter's current object wins unless it is null or expired. Only then is the shared
     * cache asked; if it has nothing, the original (null or expired) banner is still returned
     * after logging.
     */
    public BaseBanner getBanner() {
        BaseBanner banner = (BaseBanner) super.getAdObject();
        if (banner == null || banner.isExpired()) {
            BaseBanner cachedBanner = getAdCache().getCache(slotId);
            if (cachedBanner != null) {
                banner = cachedBanner;
            } else {
                AdLogUtil.Log().e("BannerCacheHandler", "no ad or all ad is expired");
            }
        }
        return banner;
    }

    protected void destroyBanner(BaseBanner banner) {
        if (banner != null) {
            banner.destroyAd();
        }
    }

    @Override
    protected AdCache<BaseBanner> getAdCache() {
        return bannerCache;
    }

    @Override
    protected boolean hasCachedAd() {
        // The lookup result is kept in the inherited cachedAd field, so a caller that sees true
        // can use that ad without a second lookup.
        cachedAd = bannerCache.getCache(slotId);
        return cachedAd != null;
    }

    public void setBannerIndex(int bannerIndex) {
        this.bannerIndex = bannerIndex;
    }

    /**
     * Returns null when the network id has no registered class name, the name is missing from the
     * class map, or any reflective or setup step throws (the stack trace is printed and the
     * exception swallowed).
     */
    private BaseBanner createBannerInstance(Context context, NetWork netWork, ResponseBody responseBody) {
        BaseBanner bannerInstance = null;
        String className = AdRegistry.getAdapterClassName(netWork.getId());
        HashMap<String, Class<?>> classMap = AdRegistry.getInstance().getAdapterClasses();
        if (!TextUtils.isEmpty(className)) {
            Class<?> clz = classMap.get(className);
            if (clz != null) {
                try {
                    // getConstructor matches only a public constructor with exactly these types in
                    // this order. An adapter class without one throws NoSuchMethodException and
                    // yields no banner.
                    Class[] parameterTypes = new Class[]{Context.class, String.class, String.class, int.class,
                            TrackInfor.class};
                    Object[] args = new Object[]{context, responseBody.getCid(), netWork.getPmid(),
                            bannerIndex, BaseAd.createTrackInfor(netWork, responseBody, slotId)};
                    Constructor<?> constructor = clz.getConstructor(parameterTypes);
                    bannerInstance = (BaseBanner) constructor.newInstance(args);
                    // Copies the ranking, expiry time and network id from the NetWork config onto
                    // the new banner.
                    bannerInstance.setPriority(netWork.getPriority());
                    bannerInstance.setTtl(netWork.getTtl());
                    bannerInstance.setAdSource(netWork.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bannerInstance;
    }
}
