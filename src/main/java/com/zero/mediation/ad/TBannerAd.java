/*
 * Binds a banner slot to BaseAd. createAdapter gives a BannerHandler the slot id, the request body
 * and the chosen banner size. show takes the banner that handler holds and puts it into the
 * caller's TAdView. The type checks accept only the banner ad type, and only a non-empty load id
 * counts as a valid slot.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.mediation.ad.view.TAdView;
import com.zero.mediation.banner.BannerHandler;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.AdAdapter;

/**
 * A banner slot: loadAd loads a banner over the slot's networks, show puts it into a TAdView.
 */
public class TBannerAd extends BaseAd {
    /** The banner size code handed to the network banner (0: 50 dp high). */
    private final int bannerSize;

    public TBannerAd(Context context, String slotId, int bannerSize) {
        super(context, slotId);
        this.bannerSize = bannerSize;
    }

    public void show(TAdView adView) {
        // Without an adapter or a loaded banner, nothing is shown and no use is logged.
        BannerHandler handler = (BannerHandler) getAdapter();
        BaseBanner banner = handler == null ? null : handler.getBanner();
        if (banner != null) {
            banner.show(adView);
            // Use is logged only after the banner has been put into the view.
            logReqAdUse();
        }
    }

    @Override
    protected AdAdapter createAdapter() {
        BannerHandler handler = new BannerHandler(slotId, mAdRequestBody);
        // The size code is set on the handler before it is returned, so the banner it builds uses
        // that size.
        handler.setBannerIndex(bannerSize);
        return handler;
    }

    @Override
    public int getAdt() {
        return Constants.AdType.BANNER;
    }

    @Override
    protected boolean isAdTypeSupported(int adType) {
        return adType == Constants.AdType.BANNER;
    }

    /** No network of the config could build a banner. */
    @Override
    protected void onAdLoaded(ResponseBody responseBody) {
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.RESPONSE_ERROR);
        }
    }

    @Override
    protected void onAdDataReady(ResponseBody responseBody) {
    }

    @Override
    protected boolean isValidSlot(String loadId) {
        return !TextUtils.isEmpty(loadId);
    }

    @Override
    protected void onAdUpdate(ResponseBody responseBody) {
    }
}
