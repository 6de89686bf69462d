package com.zero.iad.core.ad.request;

import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;

/**
 * What a caller asks of one ad load: the listener, the timeout, an intercept listener for opening
 * the ad, and whether self ads for apps already installed are left out.
 */
public class AdRequest2 {

    private BaseAdListener listener;
    // milliseconds until the load times out
    private int scheduleTime;
    private InterceptListener interceptListener;
    private boolean filterInstalledApp;
    // a native group's image caching: 1 cache the images before delivering, 1|2 cache per ad
    private int flags;
    private boolean returnUrlsForImageAssets;

    protected AdRequest2(AdRequestBuilder builder) {
        listener = builder.listener;
        scheduleTime = builder.scheduleTime;
        interceptListener = builder.interceptListener;
        filterInstalledApp = builder.filterInstalledApp;
        flags = builder.flags;
        returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
    }

    public BaseAdListener getListener() {
        return listener;
    }

    public void setListener(BaseAdListener listener) {
        this.listener = listener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public InterceptListener getInterceptListener() {
        return interceptListener;
    }

    public boolean isFilterInstalledApp() {
        return filterInstalledApp;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * AdMob natives: true asks for the image urls only, not the downloaded images.
     */
    public boolean isReturnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }

    public static class AdRequestBuilder {
        BaseAdListener listener;
        int scheduleTime = 10 * 1000;
        InterceptListener interceptListener;
        boolean filterInstalledApp = true;
        int flags = 1;
        boolean returnUrlsForImageAssets;

        public AdRequestBuilder setListener(BaseAdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdRequestBuilder setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public AdRequestBuilder setInterceptListener(InterceptListener interceptListener) {
            this.interceptListener = interceptListener;
            return this;
        }

        public AdRequestBuilder setFilterInstalledApp(boolean filterInstalledApp) {
            this.filterInstalledApp = filterInstalledApp;
            return this;
        }

        public AdRequestBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public AdRequestBuilder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        public AdRequest2 build() {
            return new AdRequest2(this);
        }
    }
}
