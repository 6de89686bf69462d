/*
 * Base class for ad event callbacks in which every method is an empty default, so a subclass
 * overrides only the events it needs. The platform loaders below call onAdLoaded(),
 * onNativeInfoLoaded, onAdFailed, onAdShow, onAdClicked and onAdClosed.
 */
package com.zero.iad.core.api;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.compatible.Ad;

import java.util.HashMap;
import java.util.List;

public abstract  class BaseAdListener {

    public void onAdLoaded() {
    }

    public void onAdLoadedAd(Ad nativeAd) {
    }

    public void onNativeInfoLoaded(TAdNativeInfo nativeAdInfo) {
    }

    public void onAdLoaded(List<TAdNativeInfo> nativeAdInfos) {

    }

    public void onAdClosed() {
    }

    public void onAdShow() {
    }


    public void onAdFailed(TAdError error) {
    }

    public void onAdClicked() {
    }

    public void onNativeInfoClicked(TAdNativeInfo nativeAdInfo) {
    }

    public void onTimeOut() {

    }

    public void onReport(HashMap<String, String> map) {
    }

    public void onTrack(HashMap<String, String> map) {
    }

    public void onMessage(String message) {
    }
}
