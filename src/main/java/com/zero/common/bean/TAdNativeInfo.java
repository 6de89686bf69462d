/*
 * Mutable value that a native adapter fills for each loaded ad and the caller's layout then reads.
 * The network object stays in nativeAdWrapper, and validity and destruction are handed to it.
 * release ends the ad's life: after it, isMaterielValid is false and destroyAd does nothing.
 */
package com.zero.common.bean;

import java.util.List;

/**
 * One native ad as the caller lays it out: its texts, icon and images, and the network's ad in
 * its NativeAdWrapper.
 */
public class TAdNativeInfo {
    private String adId;
    private String title;
    private String description;
    private String socialContext;
    private String sponsoredTranslation;
    private String adCallToAction;
    private int source;
    private Image icon;
    private List<Image> imageList;
    /**
     * Raw type, so any network's NativeAdWrapper fits; it is null when no network ad is attached,
     * or after release.
     */
    private NativeAdWrapper nativeAdWrapper;
    private int adt;
    private int ttl;
    private int adSource;
    private int priority;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public void setSponsoredTranslation(String sponsoredTranslation) {
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public NativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    public void setNativeAdWrapper(NativeAdWrapper nativeAdWrapper) {
        this.nativeAdWrapper = nativeAdWrapper;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Usable when the network says so and the ad has at least an icon or an image to show.
     */
    public boolean isMaterielValid() {
        // Example: material valid, icon invalid and image valid gives true. Icon and image both
        // invalid gives false even when the material is valid. A null wrapper short-circuits to
        // false before any network call.
        return nativeAdWrapper != null && nativeAdWrapper.isMaterielValid()
                && (nativeAdWrapper.isIconValid() || nativeAdWrapper.isImageValid());
    }

    public void destroyAd() {
        // The null check lets destroyAd run before a wrapper is set, or again after release.
        if (nativeAdWrapper != null) {
            nativeAdWrapper.destroy();
        }
    }

    /** Destroys the network's ad and drops it with the images. */
    public void release() {
        destroyAd();
        // Nulled after destroy, so a second release does not destroy the network's ad twice.
        nativeAdWrapper = null;
        icon = null;
        imageList = null;
    }

    public static class Image {
        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
