/*
 * Carries a native ad's text, source and images to the caller as an Ad. The outer class has no
 * equals or hashCode, so two infos with identical content stay separate entries. Each Image keeps
 * its url as its only serialized state. onDestroy clears the drawables while the urls remain for a
 * later load.
 */
package com.zero.iad.core.bean;

import android.graphics.drawable.Drawable;

import com.zero.iad.core.compatible.Ad;
import com.zero.iad.core.constants.AdSource;

import java.io.Serializable;

/**
 * The parts of a native ad that a caller lays out: title, description, icon and main image.
 * Identity is the object itself, so it can key a map of registered views.
 */
public class TAdNativeInfo implements Ad {

    private String title;
    private String description;
    private String cId;
    private AdSource source;
    private Image image;
    private Image iconImage;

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

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public AdSource getSource() {
        return source;
    }

    public void setSource(AdSource source) {
        this.source = source;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public void setIconImage(Image iconImage) {
        this.iconImage = iconImage;
    }

    /**
     * Drops the drawables; the urls stay.
     */
    public void onDestroy() {
        // Each image is checked on its own, because either may be null.
        if (image != null) {
            image.setDrawable(null);
        }
        if (iconImage != null) {
            iconImage.setDrawable(null);
        }
    }

    @Override
    public String toString() {
        // Images print through Image.toString, which shows url and cache flag but never the
        // drawable.
        return "TAdNativeInfo{title='" + title + "', description='" + description + "', cId='" + cId
                + "', source=" + source + ", image=" + image + ", iconImage=" + iconImage + "}";
    }

    /**
     * An image by url. The drawable is kept in memory only, out of JSON and Serializable.
     */
    public static class Image implements Serializable {
        private String url;
        private transient Drawable drawable;
        private transient boolean cache;

        /**
         * Leaves url null, for code that fills the object after construction.
         */
        public Image() {
        }

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Only stored; in this class the flag shows up nowhere but toString.
         */
        public void setCache(boolean cache) {
            this.cache = cache;
        }

        @Override
        public String toString() {
            return "Image{url='" + url + "', cache=" + cache + "}";
        }
    }
}
