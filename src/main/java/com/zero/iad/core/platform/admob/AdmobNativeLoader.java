/*
 * Runs one AdMob native request for a single placement id and collects its ads into one batch
 * before reporting back through a NativeListener. loadAd builds an AdLoader whose ad callback
 * converts each UnifiedNativeAd to TAdNativeInfo and filters sensitive text. That callback waits
 * until the loader stops loading before reporting. The failure callback either delivers ads
 * already collected or reports the error code. destroy only drops the listener, after which
 * finished batches are released instead of delivered.
 */
package com.zero.iad.core.platform.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.transsion.core.AppContext;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.api.NativeListener;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.ArrayList;

public class AdmobNativeLoader {
    private NativeListener loadCallback;
    private AdLoader adLoader;

    private int adCount = 1;

    public AdmobNativeLoader(NativeListener loadCallback,int adCount) {
        this.loadCallback = loadCallback;
        this.adCount = adCount;
    }

    public void loadAd(final String placementId, final AdItem adItem, AdRequest2 request) {
        // Shared by both callbacks of this request, this list holds the batch until AdMob has
        // finished loading all adCount ads.
        final ArrayList<TAdNativeInfo> infos = new ArrayList<>();
        Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 开始加载, mPlacementId:" + placementId);
        AdLoader.Builder adBuilder = new AdLoader.Builder(AppContext.getContext(), placementId);
        adBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // adLoader is assigned only after build, so this checks that the loader exists
                // before asking whether it is still loading.
                if (adLoader != null) {
                    Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 开始成功");
                    TAdNativeInfo nativeInfo = AdUtils.toNativeInfo(unifiedNativeAd);
                    Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 广告基本信息，title : " + nativeInfo.getTitle() +
                            "\nAdmodAd description : " + nativeInfo.getDescription() + " mPlacementId:=" + placementId);
                    // Ads whose title or description MediaControl flags are left out of the batch
                    // and never reach the listener.
                    if (MediaControl.isSensitive(nativeInfo.getTitle()) || MediaControl.isSensitive(nativeInfo.getDescription())) {
                    } else {
                        infos.add(nativeInfo);
                    }
                    Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 加载成功屏蔽后条数：" + infos.size());
                    // Reporting happens only after the last ad of the batch. For example, with
                    // adCount 3 the first two calls only add to infos.
                    if (!adLoader.isLoading()) {
                        if (loadCallback != null) {
                            if (!infos.isEmpty()) {
                                loadCallback.onNativeLoaded(infos, placementId);
                            } else {
                                Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 被屏蔽");
                                // A batch fully removed by the filter goes to onAdFailed, not
                                // onNativeFailed.
                                loadCallback.onAdFailed(TAdError.SENSITIVE_ERROR);
                            }
                        } else {
                            // With no listener left after destroy, the collected ads are released.
                            clearInfos();
                        }
                    }
                    return;
                }
                Logger.getInstance().e("AdNativeAdmobLoadUtil", "admob native 开始成功, 但adLoader为空");
                // Without an adLoader, the ad just converted is not kept, and any earlier ads of
                // the batch are destroyed.
                if (infos != null && !infos.isEmpty()) {
                    clearInfos();
                }
                if (loadCallback != null) {
                    loadCallback.onAdFailed(TAdError.ADMOB_ADLOADER_IS_NULL);
                }
            }

            private void clearInfos() {
                Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 清理广告信息");
                if (infos == null || infos.isEmpty()) {
                    return;
                }
                for (TAdNativeInfo info : infos) {
                    info.onDestroy();
                }
                infos.clear();
            }
        });

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(request != null && request.isReturnUrlsForImageAssets())
                .build();
        adLoader = adBuilder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.getInstance().e("AdNativeAdmobLoadUtil", "admob native 加载失败，errorCode:" + errorCode);
                        // A failure while other ads are still loading is ignored. Once loading has
                        // finished, any ads collected so far are still delivered as a success.
                        if (!adLoader.isLoading()) {
                            if (!infos.isEmpty()) {
                                if (loadCallback != null) {
                                    loadCallback.onNativeLoaded(infos, placementId);
                                } else {
                                    if (infos == null || infos.isEmpty()) {
                                        return;
                                    }
                                    for (TAdNativeInfo info : infos) {
                                        info.onDestroy();
                                    }
                                    infos.clear();
                                }
                            } else if (loadCallback != null) {
                                // Only the AdMob error code is kept and the message is left empty.
                                // The adapter converts the code with AdUtils.toAdError.
                                loadCallback.onNativeFailed(new TAdError(errorCode, ""), placementId);
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native 点击");
                        if (loadCallback != null) {
                            loadCallback.onNativeError(placementId);
                        }
                    }
                })
                .withNativeAdOptions(options).build();
        if (adLoader != null && !adLoader.isLoading()) {
            // A fresh SDK request is used. request only affects the image URL option.
            adLoader.loadAds(new AdRequest.Builder().build(), adCount);
        }
    }

    public void destroy() {
        // The AdLoader is not stopped. Its later callbacks see a null listener and release their
        // ads instead of delivering them.
        loadCallback = null;
        Logger.getInstance().d("AdNativeAdmobLoadUtil", "admob native util destroy");
    }
}
