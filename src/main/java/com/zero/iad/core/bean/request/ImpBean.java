/*
 * One slot of the request body. It holds banner and native objects, each null unless set, and an
 * ext carrying slot_id with the numeric fields ads, ad_type, adw and adh. The native object is
 * written under the key "native" through @SerializedName, because native is a reserved word and
 * cannot be a Java field name.
 */
package com.zero.iad.core.bean.request;

import com.google.gson.annotations.SerializedName;

/**
 * One requested ad slot: a banner or a native ad, and the slot in ext.
 */
public class ImpBean {

    private String id;
    private Banner banner;
    @SerializedName("native")
    private NativeBean nativeBean;
    private Ext ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setNative(NativeBean nativeBean) {
        this.nativeBean = nativeBean;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Banner {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Only slot_id has a getter, so code can read back which slot an imp targets. ads, ad_type,
     * adw and adh are write-only ints that default to 0.
     */
    public static class Ext {
        private String slot_id;
        private int ads;
        private int ad_type;
        private int adw;
        private int adh;

        public String getSlot_id() {
            return slot_id;
        }

        public void setSlot_id(String slot_id) {
            this.slot_id = slot_id;
        }

        public void setAds(int ads) {
            this.ads = ads;
        }

        public void setAd_type(int ad_type) {
            this.ad_type = ad_type;
        }

        public void setAdw(int adw) {
            this.adw = adw;
        }

        public void setAdh(int adh) {
            this.adh = adh;
        }
    }
}
