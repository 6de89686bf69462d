/*
 * Runs one splash ad request per start command for the placement id carried in the intent, then
 * stops itself. onStartCommand cancels any request still in flight, resets the tracker, logs a
 * "load" analytics event, builds an AdServerRequest with a response listener, records startTime
 * and sends the request. The listener callbacks report the outcome through the tracker, analytics
 * and adListener, and on success preload one ad's images and store it under "ad_cache". The
 * requesting flag, startTime and placementId are shared between onStartCommand and these
 * callbacks.
 */
package com.zero.iad.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.CacheAdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.cache.AdCacheRepository;
import com.zero.iad.core.listener.AdRequestListener;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.tracker.Tracker;
import com.zero.iad.core.tracker.TrackerImpl;
import com.zero.iad.core.utils.ImageCacheUtils;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashAdLoadServer extends Service {

    /**
     * Replaced on every start command; the previous one is cancelled only while requesting is
     * true.
     */
    private AdServerRequest adRequest;

    private String placementId;

    /**
     * True from onMessage until a response or an error arrives.
     */
    private boolean requesting = false;

    private Tracker adTracker = new TrackerImpl();

    private AdRequestListener adListener;

    /**
     * Wall-clock millis when the request was sent; every "during" value is measured from it.
     */
    private long startTime;

    /**
     * Holds at most one preloaded ad, under the key "ad_cache", and each successful preload
     * overwrites it.
     */
    AdCacheRepository adCache = new AdCacheRepository();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.getInstance().d("SplashAdLoadServer", "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder has no methods, so binding exposes nothing to call.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.getInstance().d("SplashAdLoadServer", "onStart");

        // Used by the tracker, both analytics events and the cache comparison below.
        placementId = intent.getStringExtra("placementId");

        if (adRequest != null && requesting) {
            adRequest.cancelRequest();
            adRequest = null;
        }

        // The tracker calls run in this order (clear, slot id, load event), all before the request
        // is sent.
        adTracker.trackClearEvent();

        adTracker.trackSelfSlotId(placementId, false);

        trackLoadEvent();

        adRequest = new AdServerRequest().setListener(new JsonResponseListener<AdBean>() {
            @Override
            public void onMessage(String message) {
                requesting = true;
                Logger.getInstance().d("SplashAdLoadServer", "onServerRequestStart");
            }

            @Override
            protected void onObjectResponse(int statusCode, AdBean adBean, BaseRequest
                    request, String json) {
                requesting = false;
                // If the bean or request is missing or of another type, nothing is tracked, but
                // the service still stops below.
                if (adBean != null && request != null && request instanceof AdServerRequest) {
                    Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) request)
                            .getRequest());
                    Logger.getInstance().d("SplashAdLoadServer", "response = " + response
                            .toString());
                    if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                        // Only the first ad item is used.
                        AdItem adItem = response.getAdItems().get(0);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                        map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                        map.put("tid", response.getResponse_id());
                        map.put("status", "200");
                        // "1" means the response came from cache and "2" means it came from the
                        // network, the same choice passed as 1 or 2 to trackLoadResult.
                        map.put("data_type", ((AdServerRequest) request).isFromCache() ? "1" : "2");

                        adTracker.trackSelfEvent(map, true);

                        // A success is logged with result 1 and reason 200.
                        trackLoadResult(response.getResponse_id(), 1, 200,
                                ((AdServerRequest) request).isFromCache() ? 1 : 2);

                        if (adListener != null) {
                            adListener.onRequestSuccess(map);
                        }


                        // If the stored ad belongs to this placement, that ad is preloaded again,
                        // which refreshes its stored flag and time; otherwise the new item
                        // replaces it. For example, with a cached ad for "A", a request for "A"
                        // re-preloads the cached ad and a request for "B" stores the new item.
                        if (adCache != null) {
                            CacheAdItem cacheAd = adCache.getAdItem("ad_cache");
                            if (cacheAd != null) {
                                if (placementId.equals(cacheAd.ad.getPlacementId())) {
                                    preloadAd(cacheAd.ad);
                                } else {
                                    preloadAd(adItem);
                                }
                            } else {
                                preloadAd(adItem);
                            }
                        }
                    } else {

                        // An empty ad list is tracked with status 1001 and no tid, skips
                        // trackLoadResult, and gives the listener an error built from nbr and
                        // customdata.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                        map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                        map.put("status", "1001");

                        adTracker.trackSelfEvent(map, true);

                        Logger.getInstance().d("SplashAdLoadServer", "request new splash ad:no ads");
                        if (adListener != null) {
                            adListener.onRequestError(new TAdError(response.getNbr(), response.getCustomdata()));
                        }
                    }
                }
                // Reached after every response, whether it had ads or not.
                SplashAdLoadServer.this.stopSelf();
            }

            @Override
            protected void onError(TAdError error) {
                // Errors are logged with result 0, an empty rid, the error code as the reason and
                // data source -1.
                requesting = false;

                HashMap<String, String> map = new HashMap<>();
                map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                map.put("status", String.valueOf(error.getErrorCode()));
                adTracker.trackSelfEvent(map, true);

                trackLoadResult("", 0, error.getErrorCode(), -1);

                Logger.getInstance().d("SplashAdLoadServer", "request new splash ad error:" + error.toString());
                SplashAdLoadServer.this.stopSelf();
            }
        }).setTag(placementId).setAdType(3);

        // Set after the listener is built and just before sending, so "during" covers the request
        // itself.
        startTime = System.currentTimeMillis();

        adRequest.netRequestPreExecute();


        // After the process is killed, the system does not restart the service, so a pending
        // request is dropped.
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adTracker.trackDestroyEvent();
        Logger.getInstance().d("SplashAdLoadServer", "Splash Ad Service onDestroy");
    }

    /**
     * Picks the URLs by material type: type 1 uses the single iurl, and type 3 uses the icon and
     * image URLs. Any other type passes an empty list. The item is saved under "ad_cache" whether
     * caching succeeds or fails, with the success flag and the current time.
     */
    private void preloadAd(final AdItem adItem) {
        List<String> urls = new ArrayList<>();
        int matType = adItem.getMatType();
        if (matType == 1) {
            urls.add(adItem.getIurl());
        } else if (matType == 3) {
            urls.add(adItem.getIcon().getUrl());
            urls.add(adItem.getImage().getUrl());
        }

        ImageCacheUtils.cacheImages(urls, new ImageCacheUtils.ImageCacheCallback() {
            @Override
            public void onCacheSuccess() {
                adCache.saveAdItem("ad_cache", new CacheAdItem(adItem, true, System
                        .currentTimeMillis()));
            }

            @Override
            public void onCacheFailed(TAdError error) {
                adCache.saveAdItem("ad_cache", new CacheAdItem(adItem, false, System
                        .currentTimeMillis()));
            }
        });
    }

    /**
     * The event has an empty rid and ad_type 4, and the same id is used for the instance and for
     * the event.
     */
    private void trackLoadEvent() {
        Analytics.getInstance(10300001)
                .track("load", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 4), 10300001);
    }

    /**
     * "during" is cast to int, and rid, result, reason and data source come from the caller.
     */
    private void trackLoadResult(String rid, int result, int reason, int dataSource) {
        Analytics.getInstance(10300002)
                .track("load_result", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", rid)
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 4)
                .putInt("result", result)
                .putInt("reason", reason)
                .putInt("during", (int) (System.currentTimeMillis() - startTime))
                .putInt("data_source", dataSource), 10300002);
    }
}
