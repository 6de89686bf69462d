/*
 * Wraps an AdMob AdView as a banner for the ad framework. setPlacementId and setBannerType
 * configure it, createView builds the view and wires the AdMob callbacks, and loadAd then starts
 * the request, so createView must run before loadAd. AdMob callbacks become report-map dispatches,
 * event tracking and BaseAdListener calls, and load results are forwarded only while isValid()
 * holds. The AdItem kept by isPlatformItem supplies the click tracking URLs, and destroy releases
 * the view.
 */
package com.zero.iad.core.platform.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BannerPlatform;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.tracker.TrackerHelper;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.HashMap;

public class AdmobBannerAd extends BasePlatformAd implements BannerPlatform, AdPlatform {

  private String placementId = "";
  private AdView adView;
  /**
   * Size selector read only by createView: 1 gives a large banner, 2 a medium rectangle, and 0, 3
   * or any other value the standard banner.
   */
  private int adSizeType = 0;
  /**
   * Time in ms of the last accepted click; it starts at 0, so the first click always passes the
   * 2000 ms gap check.
   */
  private long lastClickTime;
  /**
   * Set by isPlatformItem; its click URLs are reported on each accepted click.
   */
  private AdItem adItem;
  private BaseAdListener adListener = null;

  public AdmobBannerAd(AdRequestOwner adRequestOwner) {
    super(adRequestOwner);
  }

  @Override
  public void setBannerType(int bannerType) {
    this.adSizeType = bannerType;
  }


  @Override
  public View createView(Context context) {
    adView = new AdView(context);
    adView.setAdUnitId(placementId);

    switch (adSizeType) {
      case 0:
      case 3:
        adView.setAdSize(AdSize.BANNER);
        break;
      case 1:
        adView.setAdSize(AdSize.LARGE_BANNER);
        break;
      case 2:
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        break;
      default:
        adView.setAdSize(AdSize.BANNER);

    }
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        Logger.getInstance().d("AdBannerAdmob", "admob banner关闭");
        if (adListener != null) {
          AdEventTracker.trackEvent("admob", placementId, "Closed", "banner");
          adListener.onAdClosed();
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.getInstance().e("AdBannerAdmob", "admob banner加载失败，errorCode:" + errorCode);
        if (isValid()) {
          HashMap<String, String> reportMap = buildReportMap();
          reportMap.put("type_code", "1");
          reportMap.put("status", String.valueOf(errorCode));
          TrackerHelper.dispatchThirdEvent(adRef, reportMap, true);
          TAdError error = AdUtils.toAdError(errorCode);
          Logger.getInstance().e("AdBannerAdmob", error.getErrorMessage());
          if (adListener != null) {
            adListener.onAdFailed(error);
          }
        }
      }

      @Override
      public void onAdLeftApplication() {
        Logger.getInstance().d("AdBannerAdmob", "admob banner被点击");
        long now = System.currentTimeMillis();

        // check click too fast or not.
        if ((now - lastClickTime) > 2000L) {

          if (adItem != null && adItem.getClkUrlsList() != null) {
            StatisticsReporter.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum());
          }
          if (adListener != null) {
            AdEventTracker.trackEvent("admob", placementId, "Click", "banner");
            adListener.onAdClicked();
          }
          lastClickTime = now;
        }
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        if (isValid()) {
          HashMap<String, String> reportMap = buildReportMap();
          reportMap.put("type_code", "1");
          reportMap.put("status", "200");
          TrackerHelper.dispatchThirdEvent(adRef, reportMap, true);
          Logger.getInstance().d("AdBannerAdmob", "admob banner加载成功");
          if (adListener != null) {
            AdEventTracker.trackEvent("admob", placementId, "Loaded", "banner");
            adListener.onAdLoaded();
            AdEventTracker.trackEvent("admob", placementId, "Show", "banner");
          }
        } else {
          Logger.getInstance().d("AdBannerAdmob", "admob banner加载成功,但超时不显示");
        }
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        AdEventTracker.trackEvent("admob", placementId, "Impression", "banner");
      }
    });
    requestTime = System.currentTimeMillis();
    return adView;
  }

  @Override
  public boolean isAvailable() {
    try {
      Logger.getInstance().d("AdBannerAdmob", "此tan版本没有admob");
    } catch (Exception e) {
      Logger.getInstance().e("AdBannerAdmob", "admob平台不存在，Platform not exists");
      return false;
    }
    return false;
  }


  @Override
  public void loadAd() {
    if (adView != null) {
      Logger.getInstance().d("AdBannerAdmob", "admob banner开始加载");
      AdRequest adRequest = new AdRequest.Builder().build();
      AdEventTracker.trackEvent("admob", placementId, "LoadAd", "banner");
      adView.loadAd(adRequest);
    } else Logger.getInstance().e("AdBannerAdmob", "admob banner adView 为空，开始加载失败");
  }

  @Override
  public boolean isPlatformItem(AdItem adItem) {
    if (adItem == null) {
      Logger.getInstance().e("AdBannerAdmob", "AdItem为空");
      return false;
    }
    this.adItem = adItem;
    return adItem.getAdSource() == AdSource.AD_ADMOB;
  }


  @Override
  public void setPlacementId(String placementId) {
    this.placementId = placementId;
  }

  @Override
  public void setAdListener(BaseAdListener listener) {
    this.adListener = listener;
  }

  @Override
  public void destroy() {
    if (adView != null) {
      adView.setAdListener(null);
      adView.destroy();
      adView = null;
    }
    Logger.getInstance().d("AdBannerAdmob", "admob banner 销毁");
  }
}
