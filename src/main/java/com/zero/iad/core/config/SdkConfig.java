package com.zero.iad.core.config;

import android.text.TextUtils;

import com.transsion.core.AppContext;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.constants.NotificationActions;

public final class SdkConfig {
    private static Config config = null;

    /**
     * Get appid
     *
     * @return
     */
    public static String getAppId() {
        return config != null ? config.appId : "";
    }

    /**
     * is debug
     *
     * @return
     */
    public static boolean isDebug() {
        return config != null && config.debug;
    }

    public static void setDebug(boolean debug) {
        if (config != null) {
            config.debug = debug;
        }
    }

    public static void init(Config newInstance) {
        if (config == null) {
            config = newInstance;

            NotificationActions.initNotification();
            Analytics.init(AppContext.getContext(), "TAN", 1030, AppContext.isDebug());
            Analytics.setDebugEnabled(AppContext.isDebug());

        }
    }

    /**
     * 配置信息
     */
    public static final class Config {
        private final String applicationId;

        private String appId = "";
        private boolean debug = false;

        public Config(Builder builder) {
            this.appId = builder.getAppId();
            this.debug = builder.isDebug();
            this.applicationId = builder.getApplicationId();
        }

    }

    /**
     * 配置信息
     * 外围只能new
     */
    public static final class Builder {
        private String appId = "";
        private boolean debug = false;
        private String applicationId = "";

        public String getAppId() {
            return appId;
        }

        public boolean isDebug() {
            return debug;
        }

        public Builder setDebugMode(boolean debug) {
            this.debug = debug;
            //全局适用
            AppContext.setDebug(debug);
            return this;
        }

        public Builder setAppId(final String appId) {
            if (TextUtils.isEmpty(appId))
                throw new RuntimeException("please enter useful appid");
            this.appId = appId;
            return this;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public Config build() {
            return new Config(this);
        }
    }

}
