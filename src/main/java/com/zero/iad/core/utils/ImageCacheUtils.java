/*
 * Downloads an ad's images before the ad is shown. Both entry points end in the four-argument
 * cacheImages. That method filters the images, starts one ImageRequest per image and counts the
 * answers in state that all listeners of the call share. The last answer decides the single
 * callback. When a placement id is given, each answer is also sent to Analytics with a success
 * flag.
 */
package com.zero.iad.core.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.tracker.Analytics;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an ad's images ahead of showing it. The callback comes once, on the calling thread's
 * looper, after every image has answered: success when all arrived, else the first error.
 */
public class ImageCacheUtils {

    /**
     * Log tag; Logger writes it as TAD__ImageCacheUtils.
     */
    private static final String TAG = "ImageCacheUtils";

    public interface ImageCacheCallback {
        void onCacheSuccess();

        void onCacheFailed(TAdError error);
    }

    /**
     * Fetches each url; null and empty ones are skipped, so an empty list succeeds at once.
     */
    public static void cacheImages(List<String> urls, ImageCacheCallback callback) {
        List<TAdNativeInfo.Image> images = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                // Each url is wrapped as it is; null and empty urls become Images that the filter
                // below drops.
                images.add(new TAdNativeInfo.Image(url));
            }
        }
        // The placement id is null, so downloads started from a plain url list are never reported.
        cacheImages(null, 0, images, callback);
    }

    /**
     * Fetches each image of a native ad and gives it its drawable; null images and images without
     * a url are skipped. With a placement id, each download is reported as an img_download event
     * of that ad type.
     */
    public static void cacheImages(final String placementId, final int adType, List<TAdNativeInfo.Image> images,
                                   final ImageCacheCallback callback) {
        // Only images with a url are requested; the others keep no drawable and are not counted as
        // answers.
        final List<TAdNativeInfo.Image> pending = new ArrayList<>();
        if (images != null) {
            for (TAdNativeInfo.Image image : images) {
                if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                    pending.add(image);
                }
            }
        }
        // With nothing to fetch, success is reported at once, so the caller never waits for an
        // answer that cannot come.
        if (pending.isEmpty()) {
            if (callback != null) {
                callback.onCacheSuccess();
            }
            return;
        }
        // These are one-element arrays because the anonymous listeners can capture only
        // effectively final locals, yet they must update the count and the first error.
        final int[] left = {pending.size()};
        final TAdError[] firstError = {null};
        for (final TAdNativeInfo.Image image : pending) {
            new ImageRequest().setListener(new DrawableResponseListener() {
                @Override
                public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                    // A response without a drawable counts as a failure and carries the response's
                    // status code.
                    if (drawable != null) {
                        image.setDrawable(drawable);
                        answered(null);
                    } else {
                        answered(new TAdError(statusCode, "image not decoded: " + image.getUrl()));
                    }
                }

                @Override
                protected void onError(TAdError error) {
                    answered(error);
                }

                // Both answer paths end here, so the count reaches zero on the last answer.
                // Example with three images where the second fails: left goes 3, 2, 1, 0,
                // firstError is set on the second answer, and the third answer calls onCacheFailed
                // with that error.
                private void answered(TAdError error) {
                    Logger.getInstance().d(TAG, "image " + image.getUrl() + (error == null ? " cached" : " failed: " + error));
                    if (placementId != null) {
                        reportImageDownload(placementId, adType, image.getUrl(), error == null ? 1 : 0);
                    }
                    // Later errors are logged and reported but never replace the first one.
                    if (error != null && firstError[0] == null) {
                        firstError[0] = error;
                    }
                    if (--left[0] == 0 && callback != null) {
                        if (firstError[0] == null) {
                            callback.onCacheSuccess();
                        } else {
                            callback.onCacheFailed(firstError[0]);
                        }
                    }
                }
            }).setUrl(image.getUrl()).netRequestPreExecute();
        }
    }

    private static void reportImageDownload(String placementId, int adType, String url, int result) {
        // result is 1 for a cached image and 0 for a failure. net_type is the raw NetworkTypeUtil
        // value, not the shifted value that ConfigUtils.getConnectionType returns.
        Analytics.getInstance(10300007).track("img_download", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", adType)
                .putString("url", url)
                .putInt("result", result), 10300007);
    }
}
