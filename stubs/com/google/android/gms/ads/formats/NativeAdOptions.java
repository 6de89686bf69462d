// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats, pre-v20 API): native ad
// options; the stand-in's ads carry no images, so the option changes nothing.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
