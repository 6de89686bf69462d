/*
 * Loads an AdMob interstitial by racing one AdmobInterstitialLoader per comma-separated placement
 * id, then keeps the chosen ad for show(). All loaders report to the shared loadListener, which
 * counts failures, forwards clicks and closes, and hands successful loads to onPlatformLoaded. The
 * first id in the list is used as soon as it loads. A later id that loads first starts a timer of
 * getWaitTime() seconds and is used only if the first id has not loaded by then. The call order is
 * setPlacementId and isPlatformItem (which supplies the AdItem), then loadAd, then show once
 * isLoaded is true; destroy tears down the loaders, the timer and the ad.
 */
package com.zero.iad.core.platform.admob;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterstitialListener;
import com.zero.iad.core.api.InterstitialPlatform;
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

public class AdmobInterstitialAd extends BasePlatformAd implements InterstitialPlatform {
  private AdItem adItem;
  private ArrayList<String> placementIds;
  /**
   * Created by loadAd on the calling thread's looper and set to null by cancelPendingTimer, after
   * which onPlatformLoaded schedules nothing until the next loadAd.
   */
  private Handler handler;
  /**
   * True while a later placement's wait timer is pending, so only the first non-first placement to
   * load starts a timer.
   */
  private boolean waiting = false;
  /**
   * Loaders of the current round; loadAd and destroy release them before clearing the list.
   */
  private List<AdmobInterstitialLoader> loaders = new ArrayList<>();
  /**
   * The ad picked by onAdReady; show and isLoaded read it.
   */
  private InterstitialAd interstitialAd;
  private long lastClickTime;
  private BaseAdListener adListener;
  // Counts failures in the current round. It is reset by loadAd, by any successful load and after
  // the failure is reported.
  private int count = 0;

  private final InterstitialListener loadListener = new InterstitialListener() {

    // A successful load also clears the failure count. For example, with ids a,b,c, a failing,
    // then b loading, then c failing leaves count at 1, so no failure is reported.
    @Override
    public void onInterstitialLoaded(InterstitialAd ad, String placementId) {

      onPlatformLoaded(ad, placementId);
      count = 0;
    }

    // A loader calls this when AdMob reports the user leaving the app, so it is handled as a
    // click, with the same 2000 ms gap as the banner; Click is tracked for every placement id.
    @Override
    public void onInterstitialError(String placementId) {
      long now = System.currentTimeMillis();
      if ((now - lastClickTime) > 2000L) {
        if (adItem != null && adItem.getClkUrlsList() != null) {
          StatisticsReporter.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum());
        }
        lastClickTime = now;
        if (adListener != null) {
          AdEventTracker.trackAll("admob", placementIds, "Click", "interstitial");
          adListener.onAdClicked();
        }
      } else {
        Logger.getInstance().d("AdInterstitialAdmob", "admob 插屏点击过快，mPlacementId：" + placementId);
      }
    }

    // With ids "a,b,c" the third failure makes count 3, equal to the list size, so the code of
    // that last error is reported and forwarded, and count restarts at 0.
    @Override
    public void onInterstitialFailed(TAdError tAdError, String placementId) {
      if (!(placementIds != null && placementIds.size() > 0)) {
        return;
      }
      count++;
      Logger.getInstance().e("AdInterstitialAdmob", "onError count:=" + count + " plaformId is := " + placementId);
      // the failure is reported only once every placement has failed
      if (count > placementIds.size() || count == placementIds.size()) {
        if (isValid()) {
          HashMap<String, String> reportMap = buildReportMap();
          reportMap.put("type_code", "1");
          reportMap.put("status", String.valueOf(tAdError.getErrorCode()));
          TrackerHelper.dispatchThirdEvent(adRef, reportMap, true);
          TAdError error = AdUtils.toAdError(tAdError.getErrorCode());
          Logger.getInstance().e("AdInterstitialAdmob", error.getErrorMessage());
          if (adListener != null) adListener.onAdFailed(error);
        }
        count = 0;
      }
    }

    // A close can come from any loader's ad and is tracked against every placement id.
    @Override
    public void onAdClosed() {
      if (adListener != null) {

        AdEventTracker.trackAll("admob", placementIds, "Closed", "interstitial");
        adListener.onAdClosed();
      }
    }
  };

  public AdmobInterstitialAd(AdRequestOwner adRequestOwner) {
    super(adRequestOwner);
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  @Override
  public void loadAd() {
    if (!(placementIds != null && placementIds.size() > 0)
        || adItem == null) {
      Logger.getInstance().e("AdInterstitialAdmob", "admob 插屏 mAdItem 为空或者mPlacementIds没有内容，开始加载失败");
      return;
    }
    Logger.getInstance().d("AdInterstitialAdmob", "admob 插屏开始加载，加载个数：" + placementIds.size());
    // Reuses the handler if present; after cancelPendingTimer has cleared it, a new one is made
    // here.
    if (handler == null) handler = new Handler();
    destroyLoaders();
    count = 0;
    requestTime = System.currentTimeMillis();
    AdEventTracker.trackAll("admob", placementIds, "LoadAd", "interstitial");
    for (int i = 0; i < placementIds.size(); i++) {
      AdmobInterstitialLoader loader = new AdmobInterstitialLoader(loadListener);
      loader.load(placementIds.get(i));
      loaders.add(loader);
    }
  }


  /**
   * Does nothing unless the chosen ad has finished loading; when it shows the ad it calls onAdShow
   * and reports the AdItem's impression trackers.
   */
  @Override
  public void show() {
    Logger.getInstance().d("AdInterstitialAdmob", "admob 插屏 显示");
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      AdEventTracker.trackAll("admob", placementIds, "Show", "interstitial");
      interstitialAd.show();
      if (adListener != null) {
        adListener.onAdShow();
      }
      if (adItem != null && adItem.getImptrackers() != null) {
        StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
      }
    }
  }

  @Override
  public boolean isLoaded() {
    return interstitialAd != null ? interstitialAd.isLoaded() : false;
  }

  /**
   * Stores the item even if it is null or from another source; loadAd then refuses a null one.
   */
  @Override
  public boolean isPlatformItem(AdItem adItem) {
    this.adItem = adItem;
    return adItem != null && adItem.getAdSource() == AdSource.AD_ADMOB;
  }

  @Override
  public void setContext(Context context) {

  }

  // The first placement is used at once; any other one waits getWaitTime() seconds for it.
  private synchronized void onPlatformLoaded(final InterstitialAd ad, final String placementId) {
    // Example with a wait time of 3: if b loads first, a 3000 ms timer starts. If a loads within
    // that time, its task cancels the timer through cancelPendingTimer and a is used; otherwise b
    // is used when the timer fires. Loads of other ids while waiting is true are ignored.
    if (!(placementIds != null && placementIds.size() > 0)) {
      return;
    }
    // Even the first id's ad goes through the handler queue, with a 0 ms delay, so both branches
    // finish in the same place.
    if (placementIds.indexOf(placementId) == 0) {
      if (handler != null) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Logger.getInstance().d("AdInterstitialAdmob", "onLoadAd plaformId is first plaformId:=" + placementId);
            cancelPendingTimer();
            onAdReady(ad);

          }
        }, 0);
      }
    } else {
      if (!waiting && handler != null && adItem != null) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Logger.getInstance().d("AdInterstitialAdmob", "onLoadAd end plaformId:=" + placementId);
            cancelPendingTimer();
            onAdReady(ad);
          }
        }, adItem.getWaitTime() * 1000);
        waiting = true;
        Logger.getInstance().d("AdInterstitialAdmob", "onLoadAd start wait:=" + adItem.getWaitTime() + "s" + " plaformId:=" + placementId);
      }
    }
  }

  /**
   * Removes every pending runnable, not only the timer, and drops the handler. Once one ad is
   * chosen, any other load in this round finds no handler and is ignored.
   */
  private void cancelPendingTimer() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    waiting = false;
  }

  /**
   * The ad is stored and success reported only while isValid() holds; otherwise the load is logged
   * as timed out and interstitialAd is left unchanged.
   */
  private void onAdReady(InterstitialAd ad) {
    if (isValid()) {
      HashMap<String, String> reportMap = buildReportMap();
      reportMap.put("type_code", "1");
      reportMap.put("status", "200");
      TrackerHelper.dispatchThirdEvent(adRef, reportMap, true);
      interstitialAd = ad;
      if (adListener != null) {
        Logger.getInstance().d("AdInterstitialAdmob", "admob 插屏加载完成，ineter admob load ad is finish " + ",back to parent");
        AdEventTracker.trackAll("admob", placementIds, "Loaded", "interstitial");
        adListener.onAdLoaded();
      }
    } else {
      Logger.getInstance().d("AdInterstitialAdmob", "admob 插屏加载超时");
    }
  }

  /**
   * A value like "a,b" becomes the list [a, b], replacing any earlier ids; an empty or null value
   * keeps the old list.
   */
  @Override
  public void setPlacementId(String placementId) {
    if (!TextUtils.isEmpty(placementId)) {
      String[] ids = placementId.split(",");
      if (placementIds == null) placementIds = new ArrayList<>();
      placementIds.clear();
      placementIds.addAll(Arrays.asList(ids));
    }
  }

  @Override
  public void setAdListener(BaseAdListener listener) {
    adListener = listener;
  }

  private void destroyLoaders() {
    if (loaders != null && loaders.size() > 0) {
      for (AdmobInterstitialLoader loader : loaders) {
        loader.destroy();
      }
      loaders.clear();
    }
  }

  /**
   * Clears the ad, the loaders and any pending timer; a later loadAd starts a fresh round with a
   * new handler.
   */
  @Override
  public void destroy() {
    Logger.getInstance().d("AdInterstitialAdmob", "destroy");
    if (interstitialAd != null) {
      interstitialAd.setAdListener(null);
      interstitialAd = null;
    }
    destroyLoaders();
    cancelPendingTimer();
  }
}
