/*
 * Converts a loaded Audience Network NativeAd or NativeBannerAd into the common TAdNativeInfo
 * bean. It copies the text fields and the icon and cover sizes, then wraps the SDK object in a
 * NativeAdWrapper that answers expiry, validity and destroy for the common layer. The other
 * helpers pass debug and test-device settings on to AdSettings. findFbMediaViewAndIconView walks a
 * view tree and collects the SDK icon and media views it contains.
 */
package com.zero.fblibrary.excuter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.common.internal.Preconditions;
import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.IadNative;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PltatformUtil {

    /**
     * Returns null for a null ad, and also for any Ad that is neither a NativeAd nor a
     * NativeBannerAd, because adNativeInfo then stays null. adt and ttl are copied unchanged.
     * iadNative must be non-null for the two handled types, since it goes into the wrapper and its
     * source and priority are read.
     */
    public static TAdNativeInfo getTAdNativeInfo(Ad ad, int adt, int ttl, IadNative iadNative) {
        if (ad == null) {
            return null;
        }
        TAdNativeInfo adNativeInfo = null;
        // The list is always set and never null. A NativeAd adds at most one entry, its cover
        // image, and a NativeBannerAd leaves it empty.
        List<TAdNativeInfo.Image> imageList = new ArrayList<>();
        if (ad instanceof NativeAd) {
            adNativeInfo = new TAdNativeInfo();
            NativeAd nativeAd = (NativeAd) ad;
            adNativeInfo.setAdId(nativeAd.getId());
            adNativeInfo.setTitle(nativeAd.getAdvertiserName());
            adNativeInfo.setDescription(nativeAd.getAdBodyText());
            adNativeInfo.setSocialContext(nativeAd.getAdSocialContext());
            adNativeInfo.setSponsoredTranslation(nativeAd.getSponsoredTranslation());
            adNativeInfo.setAdCallToAction(nativeAd.getAdCallToAction());
            adNativeInfo.setSource(-61);

            if (nativeAd.getAdIcon() != null) {
                // Only the width and height are set on the image here; the SDK icon object itself
                // stays inside the wrapped ad.
                TAdNativeInfo.Image icon = new TAdNativeInfo.Image();
                icon.setWidth(nativeAd.getAdIcon().getWidth());
                icon.setHeight(nativeAd.getAdIcon().getHeight());
                adNativeInfo.setIcon(icon);
            } else {
                adNativeInfo.setIcon(null);
            }
            // Without a cover image the list stays empty, and isImageValid below reports false for
            // the same reason.
            if (nativeAd.getAdCoverImage() != null) {
                TAdNativeInfo.Image image = new TAdNativeInfo.Image();
                image.setWidth(nativeAd.getAdCoverImage().getWidth());
                image.setHeight(nativeAd.getAdCoverImage().getHeight());
                imageList.add(image);
            }
            adNativeInfo.setImageList(imageList);

            // The wrapper methods query the SDK object each time they are called, so expiry and
            // icon or image validity reflect its state at that moment, not at conversion time.
            // isMaterielValid returns true unconditionally.
            adNativeInfo.setNativeAdWrapper(new NativeAdWrapper<NativeAd>(nativeAd, iadNative) {
                @Override
                public boolean isExpired() {
                    // nativeAd is the same object the wrapper was built with, so this matches
                    // calling getNativeAd().isAdInvalidated().
                    return nativeAd.isAdInvalidated();
                }

                @Override
                public void destroy() {
                    getNativeAd().destroy();
                }

                @Override
                public boolean isMaterielValid() {
                    return true;
                }

                @Override
                public boolean isIconValid() {
                    return getNativeAd().getAdIcon() != null;
                }

                @Override
                public boolean isImageValid() {
                    return getNativeAd().getAdCoverImage() != null;
                }
            });

            adNativeInfo.setAdt(adt);
            adNativeInfo.setTtl(ttl);
            adNativeInfo.setAdSource(iadNative.getAdSource());
            adNativeInfo.setPriority(iadNative.getPriority());
        } else if (ad instanceof NativeBannerAd) {
            adNativeInfo = new TAdNativeInfo();
            NativeBannerAd nativeBannerAd = (NativeBannerAd) ad;
            adNativeInfo.setAdId(nativeBannerAd.getId());
            adNativeInfo.setTitle(nativeBannerAd.getAdvertiserName());
            adNativeInfo.setDescription(nativeBannerAd.getAdBodyText());
            adNativeInfo.setSocialContext(nativeBannerAd.getAdSocialContext());
            adNativeInfo.setSponsoredTranslation(nativeBannerAd.getSponsoredTranslation());
            adNativeInfo.setAdCallToAction(nativeBannerAd.getAdCallToAction());
            adNativeInfo.setSource(-61);
            if (nativeBannerAd.getAdIcon() != null) {
                TAdNativeInfo.Image icon = new TAdNativeInfo.Image();
                icon.setWidth(nativeBannerAd.getAdIcon().getWidth());
                icon.setHeight(nativeBannerAd.getAdIcon().getHeight());
                adNativeInfo.setIcon(icon);
            } else {
                adNativeInfo.setIcon(null);
            }
            adNativeInfo.setImageList(imageList);
            adNativeInfo.setNativeAdWrapper(new NativeAdWrapper<NativeBannerAd>(nativeBannerAd, iadNative) {
                @Override
                public boolean isExpired() {
                    return nativeBannerAd.isAdInvalidated();
                }

                @Override
                public void destroy() {
                    getNativeAd().destroy();
                }

                @Override
                public boolean isMaterielValid() {
                    return true;
                }

                @Override
                public boolean isIconValid() {
                    return getNativeAd().getAdIcon() != null;
                }

                @Override
                public boolean isImageValid() {
                    // A NativeBannerAd has no cover image in this conversion, so the image check
                    // is fixed at false, in line with the empty image list.
                    return false;
                }
            });
            adNativeInfo.setAdt(adt);
            adNativeInfo.setTtl(ttl);
            adNativeInfo.setAdSource(iadNative.getAdSource());
            adNativeInfo.setPriority(iadNative.getPriority());
        }
        return adNativeInfo;
    }

    public static void setDebugBuild(boolean isDebugBuild) {
        AdSettings.setDebugBuild(isDebugBuild);
    }

    /**
     * Adds a test device only when the SDK is not already in test mode. The hashed id is read from
     * the "FBAdPrefs" preferences under "deviceIdHash", and a missing or empty value registers
     * nothing.
     */
    public static void addTestDevice(Context context) {
        if (!isTestMode(context)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
            String hashedDeviceId = sharedPreferences.getString("deviceIdHash", null);
            if (!TextUtils.isEmpty(hashedDeviceId)) {
                AdSettings.addTestDevice(hashedDeviceId);
            }
        }
    }

    public static void addTestDevices(Collection<String> deviceIds) {
        AdSettings.addTestDevices(deviceIds);
    }

    public static void clearTestDevices() {
        AdSettings.clearTestDevices();
    }

    public static boolean isTestMode(Context context) {
        return AdSettings.isTestMode(context);
    }



    /**
     * The lint suppression is needed because Preconditions is a restricted Play services internal
     * class.
     */
    @SuppressLint("RestrictedApi")
    public static void findFbMediaViewAndIconView(ViewGroup viewGroup, List<View> viewList) {
        // A null viewList throws NullPointerException here, before any traversal; viewGroup is not
        // checked and must be non-null.
        Preconditions.checkNotNull(viewList);
        int childCount = viewGroup.getChildCount();

        // Depth-first in child order. The icon and media checks come before the ViewGroup case, so
        // a matching view is added and its own children are not searched. For example, root >
        // [LinearLayout > [AdIconView, TextView], MediaView] yields [AdIconView, MediaView].
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof AdIconView) {
                viewList.add(child);
            } else if (child instanceof MediaView) {
                viewList.add(child);
            } else if (child instanceof ViewGroup) {
                findFbMediaViewAndIconView((ViewGroup) child, viewList);
            }
        }
    }
}
