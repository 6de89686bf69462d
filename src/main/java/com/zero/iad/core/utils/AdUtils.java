package com.zero.iad.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdError;

/**
 * Helpers of the ad platforms: error codes of the networks, click kinds, drawable sizes and the
 * opening of an ad's target (deeplink or landing url).
 */
public class AdUtils {

    private static final String TAG = "AdUtils";

    /**
     * Facebook Audience Network codes: 1000 network error, 1001 no fill; others keep their code.
     */
    public static TAdError toTAdError(int fanErrorCode) {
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
        return adItem != null
                && (!TextUtils.isEmpty(adItem.getLanding_url()) || !TextUtils.isEmpty(adItem.getDeeplink()));
    }

    /**
     * True for an app store url: market:// or a Play store page.
     */
    public static boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://")
                || url.startsWith("https://play.google.com/store/apps/")
                || url.startsWith("http://play.google.com/store/apps/"));
    }

    public static int getDrawableWidth(Drawable drawable, int defaultValue) {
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
        if (TextUtils.isEmpty(deeplink)) {
            openLandingUrl(context, placementId, landingUrl, listener, webview, adItem, adType);
            return;
        }
        if (listener != null) {
            listener.onIntercept(new IntercaptInfor(placementId, deeplink));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Logger.getInstance().d(TAG, "open deeplink " + deeplink + ", ad_type " + adType);
            context.startActivity(intent);
        } else {
            openLandingUrl(context, placementId, landingUrl, null, webview, adItem, adType);
        }
    }

    /**
     * Opens the landing url in the browser (a store url in the store app). An intercept listener
     * gets the url instead.
     */
    public static void openLandingUrl(Context context, String placementId, String url, InterceptListener listener,
                                      int webview, AdItem adItem, int adType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (listener != null) {
            listener.onIntercept(new IntercaptInfor(placementId, url));
            return;
        }
        Logger.getInstance().d(TAG, "open landing url " + url + ", webview " + webview + ", ad_type " + adType);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().e(TAG, "no app opens " + url);
        }
    }
}
