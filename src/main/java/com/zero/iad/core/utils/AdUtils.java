/*
 * Stateless static helpers shared by the ad platforms. Error mappers turn each network's numeric
 * codes into TAdError. The converters turn self, Facebook and AdMob ads into one TAdNativeInfo
 * shape for display. openDeeplink and openLandingUrl route a click to an installed app, the
 * browser or TAdExposureActivity, and openDeeplink falls back to openLandingUrl.
 */
package com.zero.iad.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.ui.activity.TAdExposureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the ad platforms: error codes of the networks, click kinds, drawable sizes, native ad
 * infos and the opening of an ad's target (deeplink or landing url).
 */
public class AdUtils {

    private static final String TAG = "AdUtils";
    private static final String CHROME = "com.android.chrome";

    /**
     * Facebook Audience Network codes: 1000 network error, 1001 no fill; others keep their code.
     */
    public static TAdError toTAdError(int fanErrorCode) {
        // Example: 1001 maps to the shared TAdError.NO_AD, while 1002 yields a new TAdError with
        // code 1002 and message "facebook error 1002".
        switch (fanErrorCode) {
            case 1000:
                return TAdError.NETWORK_ERROR;
            case 1001:
                return TAdError.NO_AD;
            default:
                return new TAdError(fanErrorCode, "facebook error " + fanErrorCode);
        }
    }

    /**
     * AdMob codes: 2 network error, 3 no fill; others keep their code.
     */
    public static TAdError toAdError(int admobErrorCode) {
        // Example: 3 maps to NO_AD, while 0 yields a new TAdError with code 0 and message "admob
        // error 0".
        switch (admobErrorCode) {
            case 2:
                return TAdError.NETWORK_ERROR;
            case 3:
                return TAdError.NO_AD;
            default:
                return new TAdError(admobErrorCode, "admob error " + admobErrorCode);
        }
    }

    /**
     * True when a touch on an html creative is the click (the ad has its own target); false when
     * the creative's own links are the clicks.
     */
    public static boolean isTouchClick(AdItem adItem) {
        // An item with an empty landing url but a deeplink still counts as a touch click. A null
        // item never does.
        return adItem != null
                && (!TextUtils.isEmpty(adItem.getLanding_url()) || !TextUtils.isEmpty(adItem.getDeeplink()));
    }

    /**
     * True for an app store url: market:// or a Play store page.
     */
    public static boolean isMarketUrl(String url) {
        // The prefix test is case-sensitive, so an upper-case scheme, or a Play url outside
        // /store/apps/, is not matched.
        return url != null && (url.startsWith("market://")
                || url.startsWith("https://play.google.com/store/apps/")
                || url.startsWith("http://play.google.com/store/apps/"));
    }

    public static int getDrawableWidth(Drawable drawable, int defaultValue) {
        // Drawables without an intrinsic size report -1, so any non-positive size falls back to
        // the default.
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultValue;
    }

    public static int getDrawableHeight(Drawable drawable, int defaultValue) {
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultValue;
    }

    /**
     * Opens the deeplink in the app that handles it (flags are added to its Intent); without such
     * an app, the landing url. An intercept listener gets the deeplink instead.
     */
    public static void openDeeplink(Context context, String placementId, String deeplink, String landingUrl,
                                    int flags, InterceptListener listener, int webview, AdItem adItem, int adType) {
        // With no deeplink, the landing url path runs with the same listener, so interception
        // still applies there.
        if (TextUtils.isEmpty(deeplink)) {
            openLandingUrl(context, placementId, landingUrl, listener, webview, adItem, adType);
            return;
        }
        if (listener != null) {
            listener.onIntercept(new IntercaptInfor(placementId, deeplink));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // NEW_TASK lets a non-Activity context start the activity. The caller's flags are added
        // alongside it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        // resolveActivity confirms an installed app handles the uri before starting it. When none
        // does, the landing url opens instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Logger.getInstance().d(TAG, "open deeplink " + deeplink + ", ad_type " + adType);
            context.startActivity(intent);
        } else {
            // The listener is passed as null because reaching this line already means it was null.
            openLandingUrl(context, placementId, landingUrl, null, webview, adItem, adType);
        }
    }

    /**
     * Opens the landing url: with webview 0, or a market:// url, in the browser (the store app);
     * otherwise in the SDK's landing page TAdExposureActivity, which hands a Play url to the store
     * when webview is 2. An intercept listener gets the url instead.
     */
    public static void openLandingUrl(Context context, String placementId, String url, InterceptListener listener,
                                      int webview, AdItem adItem, int adType) {
        // An empty url opens nothing and the listener is not told.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (listener != null) {
            listener.onIntercept(new IntercaptInfor(placementId, url));
            return;
        }
        Logger.getInstance().d(TAG, "open landing url " + url + ", webview " + webview + ", ad_type " + adType);
        Intent intent;
        if (webview == 0 || url.startsWith("market://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(context, TAdExposureActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("webViewFlag", webview);
            intent.putExtra("placementId", placementId);
            intent.putExtra("cId", adItem != null ? adItem.getcId() : null);
            intent.putExtra("adType", adType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An ACTION_VIEW intent may find no handler. That failure is only logged and never reaches
        // the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().e(TAG, "no app opens " + url);
        }
    }

    /**
     * Records that the landing page sent the user out of the app (store or another app).
     */
    public static void reportExternalOpen(String placementId, String url, AdItem adItem) {
        // A missing item logs cId null and ad_type -1.
        Logger.getInstance().d(TAG, "external open " + url + ", placementId " + placementId
                + ", cId " + (adItem != null ? adItem.getcId() : null)
                + ", ad_type " + (adItem != null ? adItem.getAdType() : -1));
    }

    public static boolean isChromeInstalled(Context context) {
        return SdkInfo.isAppInstalled(context, CHROME, 0);
    }

    public static void openInChrome(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits the intent to Chrome. Without Chrome, startActivity throws
        // ActivityNotFoundException, which is caught below, so callers may check isChromeInstalled
        // first.
        intent.setPackage(CHROME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().e(TAG, "chrome does not open " + url);
        }
    }

    /**
     * A self ad as a native info: title, description (the ad's data), icon and main image by url.
     */
    public static TAdNativeInfo toNativeInfo(AdItem adItem) {
        if (adItem == null) {
            return null;
        }
        TAdNativeInfo info = new TAdNativeInfo();
        info.setTitle(adItem.getTitle());
        // The ad's data field serves as the description.
        info.setDescription(adItem.getData());
        info.setcId(adItem.getcId());
        info.setSource(adItem.getAdSource());
        // Images carry only urls and no drawable, so NativeAdRenderer fetches them by url.
        if (adItem.getImage() != null) {
            info.setImage(new TAdNativeInfo.Image(adItem.getImage().getUrl()));
        }
        if (adItem.getIcon() != null) {
            info.setIconImage(new TAdNativeInfo.Image(adItem.getIcon().getUrl()));
        }
        return info;
    }

    /**
     * The result is never null. It is empty for a null list, and null items are skipped, so its
     * size can be smaller than the input's.
     */
    public static List<TAdNativeInfo> toNativeInfoList(List<AdItem> adItems) {
        List<TAdNativeInfo> infos = new ArrayList<>();
        if (adItems != null) {
            for (AdItem adItem : adItems) {
                TAdNativeInfo info = toNativeInfo(adItem);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * A Facebook native ad as a native info: the advertiser as title and the body text.
     */
    public static TAdNativeInfo toNativeInfo(Ad ad) {
        // The cast throws ClassCastException for any Ad that is not a NativeAdBase.
        NativeAdBase nativeAd = (NativeAdBase) ad;
        TAdNativeInfo info = new TAdNativeInfo();
        info.setTitle(nativeAd.getAdvertiserName());
        info.setDescription(nativeAd.getAdBodyText());
        info.setcId(nativeAd.getId());
        info.setSource(AdSource.AD_FAN);
        return info;
    }

    /**
     * An AdMob native ad as a native info: headline as title and the body.
     */
    public static TAdNativeInfo toNativeInfo(UnifiedNativeAd ad) {
        // AdMob infos get no cId and no images, so NativeAdRenderer shows only their text.
        TAdNativeInfo info = new TAdNativeInfo();
        info.setTitle(ad.getHeadline());
        info.setDescription(ad.getBody());
        info.setSource(AdSource.AD_ADMOB);
        return info;
    }
}
