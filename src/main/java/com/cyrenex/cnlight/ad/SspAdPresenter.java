/*
 * Loads ads for one screen through the mediation SDK. loadBanner builds a new banner request on
 * each call and shows it in the given view once it loads, while loadInterstitial builds an
 * interstitial that shows itself on load. Results arrive through TAdAllianceListener callbacks,
 * which read the current fields rather than the values held when the request was made. The owning
 * screen calls onDestroy to release both held banners.
 */
package com.cyrenex.cnlight.ad;

import android.content.Context;

import com.transsion.core.log.Logger;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.ad.TBannerAd;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.ad.view.TAdView;

public class SspAdPresenter {

  private Context mContext;
  private TInterstitialAd interstitialAd;
  private TAdRequestBody interstitialRequestBody;
  private TBannerAd bannerAd;
  private TBannerAd previousBannerAd;

  public SspAdPresenter(Context context) {
    this.mContext = context;
  }

  /**
   * The banner already on screen is kept as previousBannerAd and destroyed only when the
   * replacement loads, so a failed load leaves the old one in place.
   */
  public void loadBanner(final TAdView adView) {
    if (bannerAd != null) {
      previousBannerAd = bannerAd;
    }
    bannerAd = new TBannerAd(mContext, "2008123", 0);
    TAdRequestBody requestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
      @Override
      public void onAllianceLoad() {
        super.onAllianceLoad();
        Logger.d("SSPAdPresenter", "BannerAd onAllianceLoad: ");
        if (previousBannerAd != null) {
          previousBannerAd.onDestroy();
        }
        // Reads the field at callback time, so if loadBanner ran again before this load finished,
        // the newest banner is shown into this adView.
        if (bannerAd != null) {
          bannerAd.show(adView);
        }
      }

      @Override
      public void onAllianceError(TAdErrorCode tAdErrorCode) {
        Logger.d("SSPAdPresenter", "BannerAd onAllianceError: tAdErrorCode = " + tAdErrorCode);
      }

      @Override
      public void onShow() {
        Logger.d("SSPAdPresenter", "BannerAd onShow: ");
      }

      @Override
      public void onClicked() {
        Logger.d("SSPAdPresenter", "BannerAd onClicked: ");
      }

      @Override
      public void onClosed() {
        Logger.d("SSPAdPresenter", "BannerAd onClosed: ");
      }
    } )
        .addFlag(1)
        .addFlag(2)
        .build();
    bannerAd.setRequestBody(requestBody);
    bannerAd.loadAd();
  }

  /** Destroys the banners when the screen goes away. */
  public void onDestroy() {
    if (previousBannerAd != null) {
      previousBannerAd.onDestroy();
    }
    if (bannerAd != null) {
      bannerAd.onDestroy();
    }
  }

  /**
   * Each call replaces the held interstitial and request body. A successful load shows whichever
   * interstitial the field then holds, while an error is only logged.
   */
  public void loadInterstitial() {
    interstitialAd = new TInterstitialAd(mContext, "2008124");
    interstitialRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
      @Override
      public void onAllianceError(TAdErrorCode tAdErrorCode) {
        Logger.d("SSPAdPresenter", "InterstitialAd onAllianceError tAdErrorCode = " + tAdErrorCode);
      }

      @Override
      public void onShow() {
        Logger.d("SSPAdPresenter", "InterstitialAd onShow");
      }

      @Override
      public void onClicked() {
        Logger.d("SSPAdPresenter", "InterstitialAd onClicked");
      }

      @Override
      public void onAllianceLoad() {
        super.onAllianceLoad();
        Logger.d("SSPAdPresenter", "InterstitialAd onAllianceLoad: ");
        interstitialAd.show();
      }

      @Override
      public void onClosed() {
        Logger.d("SSPAdPresenter", "InterstitialAd onClosed: ");
      }
    }) .showInterstitialAdByApk(true)
        .build();
    interstitialAd.setRequestBody(interstitialRequestBody);
    interstitialAd.loadAd();
  }
}
