package com.zero.iad.core.compatible;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.api.BaseAdListener;

import java.util.List;

public class CompatibleListener extends BaseAdListener {

    private BaseAdListener priorityAdListener;

    public CompatibleListener(BaseAdListener callback) {
        priorityAdListener = callback;
    }

    @Override
    public void onAdLoadedAd(Ad ad) {
        priorityAdListener.onAdLoadedAd(ad);
    }

    @Override
    public void onNativeInfoLoaded(TAdNativeInfo nativeInfo) {
        onAdLoadedAd(nativeInfo);
    }

    @Override
    public void onAdLoaded(List<TAdNativeInfo> nativeInfos) {
        priorityAdListener.onAdLoaded(nativeInfos);
    }

    @Override
    public void onAdLoaded() {
        priorityAdListener.onAdLoaded();
    }

    @Override
    public void onAdClosed() {
        priorityAdListener.onAdClosed();
    }

    @Override
    public void onAdFailed(TAdError error) {
        priorityAdListener.onAdFailed(error);
    }

    @Override
    public void onAdClicked() {
        priorityAdListener.onAdClicked();
    }

    @Override
    public void onAdShow() {
        priorityAdListener.onAdShow();
    }

    @Override
    public void onTimeOut() {
        onAdFailed(TAdError.REQUEST_TIMEOUT);
    }

}
