/*
 * Loads one AdMob interstitial for a single placement and relays its AdMob callbacks to an
 * InterstitialListener, passing the placement id with each one so the owner can tell loaders
 * apart. A load failure becomes a TAdError carrying the AdMob code, leaving the app maps to
 * onInterstitialError, and a finished load hands over the InterstitialAd itself. Impressions are
 * tracked here directly. destroy detaches both listeners, so a discarded loader sends nothing
 * more.
 */
package com.zero.iad.core.platform.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.transsion.core.AppContext;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.api.InterstitialListener;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.Logger;

public class AdmobInterstitialLoader {
  private InterstitialAd interstitialAd;
  private InterstitialListener loadListener;

  public AdmobInterstitialLoader(InterstitialListener loadListener) {
    this.loadListener = loadListener;
  }

  /**
   * Each call creates a new InterstitialAd bound to the application context, replacing the one
   * this loader held before; the listener is attached before loadAd is called.
   */
  public void load(final String placementId) {
    interstitialAd = new InterstitialAd(AppContext.getContext());
    interstitialAd.setAdUnitId(placementId);
    Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "admob 插屏开始加载，mPlacementId：" + placementId);
    interstitialAd.setAdListener(new AdListener() {

      @Override
      public void onAdClosed() {
        Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "admob 插屏关闭 回调listener：" + loadListener);
        if (loadListener != null) {
          loadListener.onAdClosed();
        }
      }

      // The AdMob error code is kept as the TAdError code, which the owner later reports as the
      // status.
      @Override
      public void onAdFailedToLoad(int errorCode) {
        Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "admob 插屏加载失败 , errorCode:" + errorCode + ",回调listener：" + loadListener);
        if (loadListener != null) {
          loadListener.onInterstitialFailed(new TAdError(errorCode, "admob inter is fail to load"), placementId);
        }
      }

      @Override
      public void onAdLeftApplication() {
        Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "admob 插屏点击 回调listener：" + loadListener);
        if (loadListener != null) {
          loadListener.onInterstitialError(placementId);
        }
      }

      // Passes the ad created by this loader's latest load call, together with its placement id.
      @Override
      public void onAdLoaded() {
        Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "admob 插屏加载完成 回调listener：" + loadListener);
        if (loadListener != null) {
          loadListener.onInterstitialLoaded(interstitialAd, placementId);
        }
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        AdEventTracker.trackEvent("admob", placementId, "Impression", "interstitial");
      }
    });

    if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
      Logger.getInstance().w("AdInterstitiaAdmobLoadUtil", "admob 插屏正在加载，不重复加载");
      return;
    }
    interstitialAd.loadAd(new AdRequest.Builder().build());
  }

  /**
   * With loadListener set to null, any callback still arriving finds no listener; the ad's own
   * listener is also removed.
   */
  public void destroy() {
    this.loadListener = null;
    if (interstitialAd != null) {
      interstitialAd.setAdListener(null);
      interstitialAd = null;
    }
    Logger.getInstance().d("AdInterstitiaAdmobLoadUtil", "AdInterstitiaAdmobLoadUtiladmob 插屏destroy");
  }
}
