/*
 * Configures the mediation SDK once per process and exposes the resulting settings. Callers build
 * an AdConfig with AdConfigBuilder and pass it to init on the main thread. init keeps it in a
 * static field, sets up logging and Analytics, and starts each partner SDK that AdRegistry reports
 * present. It then seeds the local slot database from a bundled asset on a background thread. The
 * static getters and setters read or change that stored AdConfig and fall back to defaults before
 * init.
 */
package com.zero.mediation.config;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.core.AppContext;
import com.transsion.core.device.DeviceUtil;
import com.transsion.core.pool.ThreadPool;
import com.transsion.http.util.IOUtil;
import com.transsion.http.util.Md5Util;
import com.transsion.tracker.Analytics;
import com.zero.admoblibrary.util.PlatformUtil;
import com.zero.common.utils.AdLogUtil;
import com.zero.fblibrary.excuter.util.PltatformUtil;
import com.zero.iad.core.config.SdkConfig;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.ResponseBodyDaoProxy;
import com.zero.mediation.util.AdAttrConfig;
import com.zero.mediation.util.AdRegistry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

public final class TAdManager {

    /**
     * Null until the first init, and only init assigns it, guarded by a null check, so only the
     * first AdConfig passed in takes effect.
     */
    private static AdConfig config;

    /**
     * Before init these getters return "", -1 and false, and ServerRequest then puts those values
     * in its request body.
     */
    public static String getAppToken() {
        return config != null ? config.appToken : "";
    }

    public static int getAppId() {
        return config != null ? config.appId : -1;
    }

    public static boolean isDebug() {
        return config != null ? config.debug : false;
    }

    /**
     * Before init, this method and enableTrack do nothing, so a setting made early is lost rather
     * than kept for later.
     */
    public static void setDebug(boolean isDebug) {
        if (config != null) {
            config.debug = isDebug;
            AdLogUtil.Log().setIsDebug(config.debug);
        }
    }

    public static void enableTrack(boolean enable) {
        if (config != null) {
            config.trackEnabled = enable;
            Analytics.setAllowAllIds(enable);
        }
    }


    /**
     * Throws IllegalStateException when called off the main thread. A second call is silently
     * ignored, even with a different config.
     */
    public static void init(AdConfig adConfig) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only can call in main thread");
        }
        if (config == null) {
            config = adConfig;
            AdLogUtil.Log().setIsDebug(config.debug);
            DeviceUtil.getUserAgent();
            // Analytics gets the debug flag at init; setDebugEnabled is called only when that flag
            // is true.
            Analytics.init(AppContext.getContext(), "SSP", 1026, adConfig.debug);
            if (adConfig.debug) {
                Analytics.setDebugEnabled(adConfig.debug);
            }
            Analytics.setAllowAllIds(adConfig.trackEnabled);
            AdRegistry.getInstance().init();
            // Partner setup relies on AdRegistry having been initialised just above, and each SDK
            // is configured only when the registry reports it present. The adx SDK gets its own
            // app id and token, not the main ones.
            if (AdRegistry.getInstance().hasIadSdk()) {
                SdkConfig.init(new SdkConfig.Builder().setAppId(String.valueOf(adConfig.appId))
                        .setDebugMode(adConfig.debug).build());
            }
            if (AdRegistry.getInstance().hasAdxSdk()) {
                com.zero.adx.config.TAdManager.init(new com.zero.adx.config.TAdManager
                        .AdConfigBuilder()
                        .setAppId(adConfig.adxAppId)
                        .setAppToken(adConfig.adxToken)
                        .setDebug(adConfig.debug)
                        .build());
            }
            // Test devices are registered only when testDevice was set; AdMob gets the upper-case
            // MD5 hex of the Android ID.
            if (config.testDevice) {
                if (AdRegistry.getInstance().hasFanSdk()) {
                    PltatformUtil.addTestDevice(AppContext.getContext());
                }
                if (AdRegistry.getInstance().hasAdmobSdk()) {
                    PlatformUtil.addTestDevices(Md5Util.md5(DeviceUtil.getAndroidId()).toUpperCase());
                }
            }

            // Copied to a static field, so other code can read it without going through the
            // config.
            AdAttrConfig.adAttrShow = adConfig.adAttrShow;
            //读取本地的mediation config数据
            loadLocalMediationConfig();
        }
    }

    /**
     * Runs on ThreadPool, so init returns before seeding ends, and anything that reads the
     * database early may find it empty. Seeding happens only when the database holds no
     * ResponseBody rows, so stored rows are never replaced by the asset.
     */
    private static void loadLocalMediationConfig() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ResponseBody> localBodies = ResponseBodyDaoProxy.getInstance().getAll();
                if (localBodies == null || localBodies.size() == 0) {
                    AdLogUtil.Log().d("TAdManager", "read local ssp mediation config");
                    InputStream inputStream = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        inputStream = AppContext.getContext().getAssets().open("ssp_mediation.json");
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        // Lines are joined without separators; for JSON this is harmless, because
                        // line breaks between tokens are only whitespace.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        String response = sb.toString();
                        // An empty asset skips parsing. A missing asset or malformed JSON throws
                        // and lands in the catch, leaving the database empty.
                        if (sb.toString().length() > 0) {
                            Type type = new TypeToken<List<ResponseBody>>() {
                            }.getType();
                            List<ResponseBody> responseBodies = new Gson().fromJson(response, type);
                            if (responseBodies != null && responseBodies.size() > 0) {
                                for (ResponseBody responseBody : responseBodies) {
                                    // Each row gets a fresh id made of a random UUID, an
                                    // underscore and the slot id, so slot "1001" gives
                                    // "<uuid>_1001" and rows sharing a slot id still differ.
                                    // offdur is forced to 0 whatever the asset holds.
                                    responseBody.setRid(UUID.randomUUID().toString() + "_" + responseBody.getSlotid());
                                    responseBody.setOffdur(0);
                                    ResponseBodyDaoProxy.getInstance().insertAll(responseBody);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AdLogUtil.Log().e("TAdManager", "no ssp mediation config file");
                        AdLogUtil.Log().e("TAdManager", "exception:" + e.getMessage());
                    } finally {
                        // Closes the stream whether reading succeeded or failed.
                        IOUtil.closeQuietly(inputStream);
                    }
                }
            }
        });
    }

    /**
     * Has no public accessors. TAdManager reads its private fields directly, and setDebug and
     * enableTrack change debug and trackEnabled in place.
     */
    public static final class AdConfig {
        private String appToken = "";
        private boolean debug = false;
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean testDevice = false;
        private boolean adAttrShow;
        private boolean trackEnabled;

        /**
         * Copies every builder value, so later changes to the builder do not affect a built
         * config.
         */
        public AdConfig(AdConfigBuilder builder) {
            this.appToken = builder.getAppToken();
            this.debug = builder.isDebug();
            this.appId = builder.getAppId();
            this.adxAppId = builder.getAdxAppId();
            this.adxToken = builder.getAdxToken();
            this.testDevice = builder.testDevice;
            this.adAttrShow = builder.adAttrShow;
            this.trackEnabled = builder.trackEnabled;
        }

    }

    /**
     * Defaults are ids -1, empty tokens, debug and testDevice off, and adAttrShow and trackEnabled
     * on.
     */
    public static final class AdConfigBuilder {
        private String appToken = "";
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean debug = false;
        private boolean testDevice = false;
        private boolean adAttrShow = true;
        private boolean trackEnabled = true;

        public String getAppToken() {
            return appToken;
        }


        public boolean isDebug() {
            return debug;
        }

        public TAdManager.AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TAdManager.AdConfigBuilder testDevice(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public TAdManager.AdConfigBuilder enableTrack(boolean enable) {
            trackEnabled = enable;
            return this;
        }

        /**
         * A null or empty token throws RuntimeException at once, so the built config has an empty
         * token only if this setter was never called.
         */
        public TAdManager.AdConfigBuilder setAppToken(String token) {
            if (TextUtils.isEmpty(token)) {
                throw new RuntimeException("please enter useful token");
            }
            this.appToken = token;
            return this;
        }

        public int getAppId() {
            return appId;
        }

        public TAdManager.AdConfigBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }


        /**
         * Applies the same null-or-empty check as setAppToken, to the adx token.
         */
        public TAdManager.AdConfigBuilder setAdxToken(String token) {
            if (TextUtils.isEmpty(token)) {
                throw new RuntimeException("please enter useful token");
            }
            this.adxToken = token;
            return this;
        }

        public String getAdxToken() {
            return adxToken;
        }

        public TAdManager.AdConfigBuilder setAdxAppId(int appId) {
            this.adxAppId = appId;
            return this;
        }

        public int getAdxAppId() {
            return adxAppId;
        }

        public TAdManager.AdConfigBuilder setAdAttrShow(boolean adAttrShow) {
            this.adAttrShow = adAttrShow;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
