/*
 * Fetches the remote ad configuration at most once per server-given interval and stores it in
 * shared preferences. syncMediaConfig checks connectivity, then asks isExpires whether the stored
 * interval has passed since the last stored load time. Only then does it send a
 * MediaConfigRequest, whose anonymous listener either saves the answer or records a failure. A
 * failure always writes "config_last_load_time" and "config_offdur_time", and a saved config
 * always writes the load time and, through getOffdur, the interval too. These are the two keys
 * isExpires reads, so each finished request pushes the next allowed sync forward.
 */
package com.zero.mediation.config;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.utils.NetworkChecker;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.net.callback.SspRequestListener;
import com.zero.mediation.request.MediaConfigRequest;

/**
 * Keeps no state of its own; every value it writes lives in the Constants.SP_NAME preferences.
 */
public class MediaConfigSync {


    /**
     * Returns at once, and the result is handled later in the listener, so callers cannot tell
     * from this call whether anything was fetched or saved. With no network or an unexpired
     * interval it only logs.
     */
    public static void syncMediaConfig() {
        if (NetworkChecker.isNetworkAvailable()) {
            if (isExpires()) {
                AdLogUtil.Log().d("MediaSync", "media sync request");
                // The URL comes from ServerManager, so it follows the current app mode.
                // netRequestPreExecute is inherited from RequestBase.
                new MediaConfigRequest()
                        .setListener(new SspRequestListener() {

                            @Override
                            protected void onRequestSuccess(int statusCode, Object data) {
                                // An answer without "data" (an error answer) is read as a slot config.
                                if (data instanceof ResponseBody) {
                                    // A ResponseBody here is handled like any failure: the load
                                    // time is stamped and the default interval stored, so the next
                                    // sync waits that interval instead of retrying at once.
                                    onRequestError(TAdErrorCode.RESPONSE_ERROR);
                                } else {
                                    // Any other payload is cast to MediaConfig.ConfigData; a null
                                    // one passes the cast and is ignored by saveConfig.
                                    saveConfig(statusCode, (MediaConfig.ConfigData) data);
                                }
                            }

                            @Override
                            protected void onRequestError(TAdErrorCode error) {
                                // Stamping the time on failure as well means a failing server is
                                // not asked again on every sync call; the wait becomes
                                // Constants.DEFAULT_OFFDUR hours, as isExpires reads it.
                                SharedPreferencesUtil.getInstance(Constants.SP_NAME).putLong("config_last_load_time", System.currentTimeMillis());
                                SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("config_offdur_time", Constants.DEFAULT_OFFDUR);
                                AdLogUtil.Log().e("MediaSync", "error msg " + error.getErrorMessage());
                            }

                            protected void saveConfig(int statusCode, MediaConfig.ConfigData data) {
                                // On null nothing is written, not even the load time, so isExpires
                                // stays true and the next syncMediaConfig call requests again.
                                if (data != null) {
                                    AdLogUtil.Log().d("MediaSync", "MediaConfig is+" + data.toString());
                                    SharedPreferencesUtil.getInstance(Constants.SP_NAME).putLong("config_last_load_time", System.currentTimeMillis());
                                    SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("ad_flag", data.getAdFlag());
                                    SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("config_offdur_time", data.getOffdur());
                                    // Without an ad_config block the four per-network flags keep
                                    // their earlier stored values.
                                    if (data.getAd_config() != null) {
                                        SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("fan", data.getAd_config().getFan());
                                        SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("admob", data.getAd_config().getAdmob());
                                        SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("tan", data.getAd_config().getTan());
                                        SharedPreferencesUtil.getInstance(Constants.SP_NAME).putInt("adx", data.getAd_config().getAdx());
                                    }

                                    // Only one keyword list is stored. The first brand whose list
                                    // is non-empty and whose name appears in the lower-cased,
                                    // trimmed Build.BRAND wins; otherwise the "other" list is used
                                    // if it is non-empty. Example: brand "TECNO" with an empty
                                    // tecno list falls through to "other", and if that is empty
                                    // too, the earlier stored keywords stay.
                                    if (data.getMsg() != null) {
                                        //对不同的品牌手机进行过滤
                                        if (!TextUtils.isEmpty(data.getMsg().getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                            AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                            SharedPreferencesUtil.getInstance(Constants.SP_NAME).putString("sensitive_keywords", data.getMsg().getItel());
                                        } else if (!TextUtils.isEmpty(data.getMsg().getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                            AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                            SharedPreferencesUtil.getInstance(Constants.SP_NAME).putString("sensitive_keywords", data.getMsg().getInfinix());
                                        } else if (!TextUtils.isEmpty(data.getMsg().getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                            AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                            SharedPreferencesUtil.getInstance(Constants.SP_NAME).putString("sensitive_keywords", data.getMsg().getTecno());
                                        } else if (!TextUtils.isEmpty(data.getMsg().getOther())) {//针对其他的品牌
                                            AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                            SharedPreferencesUtil.getInstance(Constants.SP_NAME).putString("sensitive_keywords", data.getMsg().getOther());
                                        }
                                    }
                                }
                            }
                        })
                        .setUrl(ServerManager.getMediaConfigUrl())
                        .netRequestPreExecute();
            } else {
                AdLogUtil.Log().d("MediaSync", "media sync is not right time");
            }
        } else {
            AdLogUtil.Log().d("MediaSync", "network error");
        }
    }

    /**
     * True when the time since the last stored load exceeds the stored interval, read as hours.
     * Example: offdur 24 gives 86,400,000 ms, and a load stamped 25 hours ago is past that, so the
     * config counts as expired. With nothing stored both values are 0, so any positive clock
     * reading counts as expired.
     */
    private static boolean isExpires() {
        long offLinetime = SharedPreferencesUtil.getInstance(Constants.SP_NAME).getInt("config_offdur_time", 0);
        // offLinetime is a long, so the product is computed in long arithmetic and large hour
        // values do not overflow int.
        offLinetime = offLinetime * 60 * 60 * 1000;
        long lastloadtime = SharedPreferencesUtil.getInstance(Constants.SP_NAME).getLong("config_last_load_time", 0);
        long currentTime = System.currentTimeMillis();
        long leftTime = currentTime - lastloadtime;
        return leftTime > offLinetime ? true : false;
    }

}
