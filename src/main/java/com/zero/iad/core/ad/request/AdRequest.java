/*
 * Interstitial request built through its own builder. That builder overrides AdRequest2's setters
 * only so they return AdRequestBuilder, which keeps setShowByApk reachable after any of them in a
 * chain.
 */
package com.zero.iad.core.ad.request;

import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;

/**
 * An interstitial's request: an AdRequest2 that also says whether the caller shows the ad itself
 * (show by apk) or the ad shows as soon as it is loaded.
 */
public class AdRequest extends AdRequest2 {

    private final boolean showByApk;

    /**
     * Private, so instances come only from AdRequestBuilder.build.
     */
    private AdRequest(AdRequestBuilder builder) {
        super(builder);
        showByApk = builder.showByApk;
    }

    public boolean isShowByApk() {
        return showByApk;
    }

    public static class AdRequestBuilder extends AdRequest2.AdRequestBuilder {
        /**
         * False unless setShowByApk(true) is called, so by default the request is not shown by
         * apk.
         */
        private boolean showByApk;

        public AdRequestBuilder setShowByApk(boolean showByApk) {
            this.showByApk = showByApk;
            return this;
        }

        @Override
        public AdRequestBuilder setListener(BaseAdListener listener) {
            super.setListener(listener);
            return this;
        }

        @Override
        public AdRequestBuilder setScheduleTime(int scheduleTime) {
            super.setScheduleTime(scheduleTime);
            return this;
        }

        @Override
        public AdRequestBuilder setInterceptListener(InterceptListener interceptListener) {
            super.setInterceptListener(interceptListener);
            return this;
        }

        @Override
        public AdRequestBuilder setFilterInstalledApp(boolean filterInstalledApp) {
            super.setFilterInstalledApp(filterInstalledApp);
            return this;
        }

        @Override
        public AdRequest build() {
            // Returns AdRequest rather than AdRequest2, so isShowByApk is available without a
            // cast.
            return new AdRequest(this);
        }
    }
}
