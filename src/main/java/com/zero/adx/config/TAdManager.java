/*
 * AdConfigBuilder collects the app id, token and debug flag, and build makes an immutable AdConfig
 * for init to store. The static getters read the stored config on every call, so AdServerRequest
 * picks up the values when it builds each request body.
 */
package com.zero.adx.config;

/**
 * The ADX SDK's settings: the ADX app id and token its requests carry, and its debug flag. The
 * first AdConfig passed to init is kept; the getters have defaults before init.
 */
public final class TAdManager {
    private static AdConfig config;

    public static void init(AdConfig adConfig) {
        // init(null) leaves the config unset, so a later init with a real config can still take
        // effect.
        if (config == null) {
            config = adConfig;
        }
    }

    public static String getAppToken() {
        // Before init the token is "" and the id is -1, the same defaults an untouched
        // AdConfigBuilder produces.
        return config != null ? config.appToken : "";
    }

    public static int getAppId() {
        return config != null ? config.appId : -1;
    }

    public static boolean isDebug() {
        return config != null && config.debug;
    }

    public static final class AdConfig {
        private final int appId;
        private final String appToken;
        private final boolean debug;

        private AdConfig(AdConfigBuilder builder) {
            this.appId = builder.appId;
            this.appToken = builder.appToken;
            this.debug = builder.debug;
        }
    }

    public static final class AdConfigBuilder {
        private int appId = -1;
        private String appToken = "";
        private boolean debug;

        public AdConfigBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public AdConfigBuilder setAppToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
