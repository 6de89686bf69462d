/*
 * Runs one load of a slot. isReady checks the cache first; handleResponse then builds ads from the
 * config's networks and starts them. Each ad's NetworkListener calls back onAdLoaded or onAdError,
 * which pick the caller's ad, cache extra ads or move on to the next network. loadingAds holds the
 * ads still waiting for a result, which is what lets late or repeated callbacks be ignored.
 * Subclasses supply the format: building, destroying, caching and telling the caller. destroy
 * releases every ad the adapter still holds.
 */
package com.zero.mediation.handler;

import android.content.Context;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.constant.Constants;
import com.zero.common.interfacz.Iad;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.util.AdTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads one slot's ad over the networks of its config. Serial (Constants.AdModle.SERIAL): the
 * networks load one after another by priority (lower first) until one has an ad. Parallel: all
 * load at once; the first ad is the caller's, later ones go to the slot's cache for its next
 * load, and the load fails only when every network failed. A slot whose cache holds an ad is
 * served from it without loading (isReady false).
 */
public abstract class AdAdapter {
    protected String slotId;
    protected TAdRequestBody adRequestBody;
    /** The ad taken from the cache for this load, if any. */
    protected Object cachedAd;
    protected AdTimer timer;

    private Context context;
    private ResponseBody responseBody;
    private final ArrayList<NetWork> netWorks = new ArrayList<>();
    private int nextNetWork;
    /**
     * Ads started and not yet answered; a callback for an ad not in this list is dropped, so each
     * ad's result is handled at most once.
     */
    private final ArrayList<Object> loadingAds = new ArrayList<>();
    private int failedAds;
    private int parallelAds;
    /**
     * The first ad a network loaded in this load; once set, later errors no longer reach the
     * caller.
     */
    private Object adObject;

    public AdAdapter(String slotId, TAdRequestBody requestBody) {
        this.slotId = slotId;
        this.adRequestBody = requestBody;
    }

    /** Builds the network's ad, or null when the network has no class for this format. */
    protected abstract Iad createAd(Context context, NetWork netWork, ResponseBody responseBody, int requestType);

    /** Points the ad's listener at the caller's (new) request body. */
    protected abstract void forwardRequestBody(Object object, TAdRequestBody requestBody);

    protected abstract void destroyObject(Object object);

    /** Tells the caller the ad is loaded. */
    protected abstract void notifyLoaded(Object object);

    protected abstract AdCache<?> getAdCache();

    /** Takes an ad of the slot from the cache into cachedAd; whether there was one. */
    protected abstract boolean hasCachedAd();

    /**
     * Hands the new body to every ad the adapter holds, so their show, click and close go to the
     * new caller from now on.
     */
    public void setRequestBody(TAdRequestBody requestBody) {
        this.adRequestBody = requestBody;
        for (Object ad : loadingAds) {
            forwardRequestBody(ad, requestBody);
        }
        if (adObject != null) {
            forwardRequestBody(adObject, requestBody);
        }
        if (cachedAd != null) {
            forwardRequestBody(cachedAd, requestBody);
        }
    }

    public void setTimer(AdTimer timer) {
        this.timer = timer;
    }

    /**
     * False when the slot is served from its cache: the caller has then been told the ad is
     * loaded, and no config needs to be fetched.
     */
    public boolean isReady() {
        // The body is forwarded before notifyLoaded so that events of the cached ad reach the
        // current caller.
        if (hasCachedAd()) {
            forwardRequestBody(cachedAd, adRequestBody);
            notifyLoaded(cachedAd);
            return false;
        }
        return true;
    }

    /** The loaded ad of this load: the one a network gave, else the one from the cache. */
    public Object getAdObject() {
        return adObject != null ? adObject : cachedAd;
    }

    /**
     * Starts loading the config's networks; false when none of them can build an ad, leaving the
     * body to the slot.
     */
    public boolean handleResponse(Context context, ResponseBody body) {
        this.context = context;
        this.responseBody = body;
        netWorks.clear();
        if (body.getNetwork() != null) {
            netWorks.addAll(body.getNetwork());
        }
        // Lower priority first; Collections.sort is stable, so priorities 3,1,1 give 1,1,3 with
        // the two 1s kept in config order.
        Collections.sort(netWorks, new Comparator<NetWork>() {
            @Override
            public int compare(NetWork a, NetWork b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        if (body.getModel() != Constants.AdModle.PARALLEL) {
            nextNetWork = 0;
            return loadNext();
        }
        ArrayList<Iad> ads = new ArrayList<>();
        for (NetWork netWork : netWorks) {
            Iad ad = createAd(context, netWork, body, body.getModel());
            if (ad != null) {
                ads.add(ad);
            }
        }
        // Every ad is built and counted before any starts, so if an ad fails synchronously inside
        // load, onAdError compares against the full count (1 of 3), not the ads started so far (1
        // of 1, which would end the load).
        parallelAds = ads.size();
        for (Iad ad : ads) {
            load(ad);
        }
        return parallelAds > 0;
    }

    /**
     * The index advances before createAd, so a network that builds nothing is skipped and the next
     * call starts after the one just tried; false once the list is used up.
     */
    private boolean loadNext() {
        while (nextNetWork < netWorks.size()) {
            Iad ad = createAd(context, netWorks.get(nextNetWork++), responseBody, responseBody.getModel());
            if (ad != null) {
                load(ad);
                return true;
            }
        }
        return false;
    }

    private void load(Iad ad) {
        // Added before loadAd so that a callback made during loadAd finds the ad; the ad's own
        // body carries only a NetworkListener, which routes load and error here.
        loadingAds.add(ad);
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new AdListeners.NetworkListener(this, ad, adRequestBody))
                .build());
        ad.loadAd();
    }

    @SuppressWarnings("unchecked")
    void onAdLoaded(Object ad) {
        if (!loadingAds.remove(ad)) {
            return;
        }
        // The serial path loads one ad at a time, so only the parallel path reaches the else
        // branch, keeping later ads for the slot's next load.
        if (adObject == null) {
            adObject = ad;
            notifyLoaded(ad);
        } else {
            ((AdCache<Iad>) getAdCache()).putCache(slotId, (Iad) ad);
        }
    }

    void onAdError(Object ad, TAdErrorCode error) {
        if (!loadingAds.remove(ad)) {
            return;
        }
        destroyObject(ad);
        if (adObject != null) {
            return;
        }
        // Parallel: with 2 ads the first error gives 1 >= 2, false, and the second 2 >= 2, true.
        // Serial: the next network starts, and the load fails only when none is left. The caller
        // hears only the last error.
        boolean failed = responseBody.getModel() == Constants.AdModle.PARALLEL
                ? ++failedAds >= parallelAds : !loadNext();
        if (failed && adRequestBody != null && adRequestBody.getAllianceListener() != null) {
            adRequestBody.getAllianceListener().onAllianceError(error);
        }
    }

    public void destroy() {
        // Iterates a copy so the loop holds even if loadingAds changes during destroyObject.
        for (Object ad : new ArrayList<>(loadingAds)) {
            destroyObject(ad);
        }
        loadingAds.clear();
        if (adObject != null) {
            destroyObject(adObject);
            adObject = null;
        }
        if (cachedAd != null) {
            destroyObject(cachedAd);
            cachedAd = null;
        }
    }
}
