/*
 * Wraps one or more AdMob native placements behind the NativePlatform interface and turns their
 * results into a single success or failure for adListener. isPlatformItem stores the AdItem and
 * setPlacementId stores the ids, and both must run before loadAd, which starts one
 * AdmobNativeLoader per id. Every loader reports through the shared loadCallback. Successes go
 * through onLoadResult, which decides when to notify by posting to handler. Failures are counted
 * until every id has failed. The handler, waiting flag, count and nativeInfos are shared by all
 * loaders of the current load.
 */
package com.zero.iad.core.platform.admob;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.NativeListener;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.tracker.TrackerHelper;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdmobNativeAdapter extends BasePlatformAd implements NativePlatform {
    /**
     * Set as a side effect of isPlatformItem. loadAd refuses to start while it is null, and its
     * wait time, click URLs and impression trackers are read later.
     */
    private AdItem adItem;
    private Handler handler = new Handler();
    /**
     * True while a result from a non-first placement is held back for the wait time, so only the
     * first such result starts the timer.
     */
    private boolean waiting = false;
    private BaseAdListener adListener;
    private List<AdmobNativeLoader> adLoaders = new ArrayList<>();
    private NativeListener loadCallback;
    /**
     * Holds the last batch passed to onNativeLoaded, whether or not that batch was delivered.
     * destroy calls onDestroy on each entry.
     */
    private List<TAdNativeInfo> nativeInfos = null;

    //mPlacementIds -> id1,id2,id3
    private ArrayList<String> placementIds;

    /**
     * Number of ads each loader asks AdMob for in one request.
     */
    private int adCount = 1;

    // Failures counted across all loaders of the current load. Reset by loadAd, on any success and
    // after a failure is reported.
    private int count = 0;

    public AdmobNativeAdapter(AdRequestOwner adRequestOwner,int adCount) {
        super(adRequestOwner);
        this.adCount = adCount;
        nativeInfos = new ArrayList<>();
        // One listener is shared by all loaders, so callbacks for different ids update the same
        // count and nativeInfos.
        loadCallback = new NativeListener() {

            @Override
            public void onNativeLoaded(ArrayList<TAdNativeInfo> adNativeInfos, String placementId) {
                nativeInfos = adNativeInfos;
                onLoadResult(adNativeInfos, placementId);
                // Because a success resets the count, failures counted before it no longer add
                // toward the all-failed threshold.
                count = 0;
            }

            @Override
            public void onNativeFailed(TAdError errCode, String placementId) {
                Logger.getInstance().e("AdNativeAdmob", "admob native 加载失败，mPlacementId:" + placementId + ", " + errCode.toString());
                //加载失败
                if (placementIds == null || placementIds.size() <= 0) {
                    return;
                }
                count++;
                Logger.getInstance().e("AdNativeAdmob", "onError count:=" + count + " plaformId is:=" + placementId);
                // Failure is reported once the count reaches the number of ids. With ids a,b,c,
                // the third failure reports and count restarts at 0.
                if (count > placementIds.size() || count == placementIds.size()) {
                    if (isValid()) {
                        HashMap<String, String> map = buildReportMap();
                        map.put("type_code", "1");
                        map.put("status", String.valueOf(errCode.getErrorCode()));
                        TrackerHelper.dispatchThirdEvent(adRef, map, true);

                        TAdError error = AdUtils.toAdError(errCode.getErrorCode());
                        Logger.getInstance().e("AdNativeAdmob", "error code is " + error.getErrorCode() + " ,error message is " + error.getErrorMessage());
                        Logger.getInstance().e("AdNativeAdmob", "load admob native is error,error count is := " + count + ",back to parent");
                        if (adListener != null) {
                            adListener.onAdFailed(error);
                        }
                    }
                    count = 0;
                }

            }

            // The loader calls this when AdMob reports that the user left the app, and it is
            // handled here as a click. If a listener is set, click URLs are reported, the click is
            // tracked and onAdClicked is called.
            @Override
            public void onNativeError(String placementId) {
                if (adListener != null) {
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        StatisticsReporter.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    AdEventTracker.trackAll("admob", placementIds, "Click", "native");
                    adListener.onAdClicked();
                    Logger.getInstance().d("AdNativeAdmob", "onAdClicked plaformId:=" + placementId);
                }
            }
        };

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void loadAd() {
        // isPlatformItem and setPlacementId must have run first. Otherwise nothing is loaded and
        // no callback fires.
        if (adItem == null || placementIds == null || placementIds.size() <= 0) {
            Logger.getInstance().e("AdNativeAdmob",
                    "admob native adView或者mPlacementIds 为空，开始加载失败");
            return;
        }
        Logger.getInstance().d("AdNativeAdmob", "admob native开始加载");
        // notifyAdLoaded and destroy set the handler to null, so a new load recreates it, which
        // re-enables result delivery.
        if (handler == null) {
            handler = new Handler();
        }

        requestTime = System.currentTimeMillis();
        // Old loaders are destroyed so their late results no longer reach loadCallback.
        clearLoaders();
        count = 0;
        Logger.getInstance().d("AdNativeAdmob", "mPlacementIds size is := " + placementIds.size());
        AdEventTracker.trackAll("admob",
                placementIds,
                "LoadAd",
                "native");
        for (int i = 0; i < placementIds.size(); i++) {
            AdmobNativeLoader nativeLoader = new AdmobNativeLoader(loadCallback,adCount);
            // The owner's AdRequest2 is passed only while the weak reference still holds the
            // owner; otherwise null is passed.
            nativeLoader.loadAd(placementIds.get(i), adItem, (adRef != null && adRef.get() != null) ? adRef.get().getAdRequest() : null);
            adLoaders.add(nativeLoader);
        }

    }

    private void clearLoaders() {
        if (adLoaders != null && adLoaders.size() > 0) {
            for (AdmobNativeLoader loader : adLoaders) {
                loader.destroy();
            }
            adLoaders.clear();
        }
    }

    private synchronized void onLoadResult(final ArrayList<TAdNativeInfo> infos, final String placementId) {
        if (placementIds == null || placementIds.size() <= 0) {
            return;
        }
        // The first id in placementIds is delivered at once. Any other id that succeeds first
        // starts a wait so the first id can still arrive. Example: ids a,b,c and a wait time of 2
        // s. b succeeds at 1 s, so b's batch is due at 3 s. If a succeeds at 2 s, a's batch is
        // delivered and notifyAdLoaded removes b's pending post.
        int index = placementIds.indexOf(placementId);
        if (index == 0) {
            if(handler != null){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.getInstance().d("AdNativeAdmob", "onLoadAd plaformId is first plaformId:=" + placementId);
                        notifyAdLoaded(infos);
                    }
                }, 0);
            }
        } else if (!waiting) {
            // Once notifyAdLoaded has set the handler to null, later results from non-first ids
            // stop here and are not delivered.
            if (handler == null || adItem == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.getInstance().d("AdNativeAdmob", "onLoadAd end plaformId:=" + placementId);
                    notifyAdLoaded(infos);
                }
            }, adItem.getWaitTime() * 1000);
            waiting = true;
            Logger.getInstance().d("AdNativeAdmob", "onLoadAd start wait:=" + adItem.getWaitTime()
                    + "s plaformId:=" + placementId);
        }

    }

    private void notifyAdLoaded(ArrayList<TAdNativeInfo> infos) {
        if (handler != null) {
            // Removing all pending posts and dropping the handler limits delivery to one batch per
            // load.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        waiting = false;
        if (isValid()) {
            HashMap<String, String> map = buildReportMap();
            map.put("type_code", "1");
            map.put("status", "200");
            TrackerHelper.dispatchThirdEvent(adRef, map, true);
            if (adListener != null) {
                Logger.getInstance().d("AdNativeAdmob", "native admob load ad is finish ,back to parent");
                AdEventTracker.trackAll("admob",
                        placementIds,
                        "Loaded",
                        "native");
                adListener.onAdLoaded(infos);
            }
        }
    }

    @Override
    public void unregisterView(TAdNativeInfo nativeInfo) {

    }


    @Override
    public void registerView(View view, List<View> clickableViews, TAdNativeInfo adNativeInfo) {
        // Impressions are reported from the item's trackers each time a view is registered. The
        // view arguments are not used.
        if (adItem != null) {
            if (adItem.getImptrackers() != null) {
                StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
            }
        }
        if (adListener != null) {
            AdEventTracker.trackAll("admob", placementIds, "Show", "native");
            adListener.onAdShow();
        }
    }

    @Override
    public boolean isPlatformItem(AdItem item) {
        // The item is stored even when it is not an AdMob item, so the last item checked is the
        // one loadAd uses.
        adItem = item;
        return item != null && item.getAdSource() == AdSource.AD_ADMOB;
    }

    @Override
    public void setPlacementId(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        // Each call replaces the previous ids rather than adding to them, and each id gets its own
        // loader.
        String[] ids = placementId.split(",");
        if (placementIds == null) {
            placementIds = new ArrayList<>();
        }
        placementIds.clear();
        placementIds.addAll(Arrays.asList(ids));
    }

    @Override
    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // Loaders are destroyed first so their later callbacks find no listener. Then pending
        // posts are removed and the last stored batch is destroyed.
        clearLoaders();
        adItem = null;
        adListener = null;
        Logger.getInstance().d("AdNativeAdmob", "destroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (nativeInfos != null && nativeInfos.size() > 0) {
            for (TAdNativeInfo info : nativeInfos) {
                info.onDestroy();
            }
        }
    }

}
