/*
 * Holds one bid of the ad server's answer, filled from JSON by field name, with @SerializedName
 * mapping the keys that differ from the Java names. Almost every field is read-only after parsing.
 * Only cId, placementId, cacheNum and adType have setters, so the SDK can put its own values on a
 * parsed ad. SelfEntireAd reads html_flag and adm to choose between web and image rendering, iurl
 * and img_fill_type to show an image, deeplink, landing_url and webview to open a click, and the
 * tracker lists and cacheNum for its reports.
 */
package com.zero.iad.core.bean;

import com.google.gson.annotations.SerializedName;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.constants.AdSource;

import java.io.Serializable;
import java.util.List;

/**
 * One ad of the ad server's answer: a bid of seatbid[].bid[], read by name from its JSON. It
 * travels in an Intent ("aditem"), so it and its parts are Serializable.
 */
public class AdItem implements Serializable {

    /**
     * Kept fixed, so an instance written into an Intent reads back as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("adid")
    private String adId;
    @SerializedName("cid")
    private String cId;
    private String impid;
    // 1 self, 2 AdMob, 3 Facebook
    private int source;
    // the network's own placement id(s), comma separated, for AdMob and Facebook ads
    @SerializedName("placement_id")
    private String placementId;
    private String adm;
    // 1: adm is html
    private int html_flag;
    /**
     * SelfEntireAd uses this image url when html_flag is not 1 or adm is empty.
     */
    private String iurl;
    // 1 fill width, 2 fit inside, 3 crop
    private int img_fill_type;
    /**
     * SelfEntireAd handles a click only when this is non-empty, even when a deeplink is present.
     */
    private String landing_url;
    private String deeplink;
    // how a landing url is opened, handed to the openers
    private int webview;
    private List<ImptrackersBean> imptrackers;
    @SerializedName("clktrackers")
    private List<ClickUrlBean> clkUrlsList;
    private String third_cache_url;
    // seconds
    @SerializedName("wait_time")
    private int waitTime;
    // seconds of the countdown
    @SerializedName("start_time")
    private int startTime;
    // 1 image, 3 native
    @SerializedName("mat_type")
    private int matType;
    private String title;
    private String data;
    private TAdNativeInfo.Image icon;
    private TAdNativeInfo.Image image;
    private String fill_url;
    private String pu_url;
    @SerializedName("skip_url")
    private String skipUrl;
    // the advertised app
    private String pkgname;
    private String pkgver;
    private String ver;

    // set by the SDK: how often the cached answer was used, and the ad type of a landing page
    private String cacheNum;
    private int adType;

    public String getAdId() {
        return adId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getImpid() {
        return impid;
    }

    /**
     * Null for a source this SDK does not know.
     */
    public AdSource getAdSource() {
        // Example: source 2 gives AD_ADMOB. A missing source key leaves the int at 0, which falls
        // to default and returns null.
        switch (source) {
            case 1:
                return AdSource.AD_SELF;
            case 2:
                return AdSource.AD_ADMOB;
            case 3:
                return AdSource.AD_FAN;
            default:
                return null;
        }
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdm() {
        return adm;
    }

    public int getHtml_flag() {
        return html_flag;
    }

    public String getIurl() {
        return iurl;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getWebview() {
        return webview;
    }

    /**
     * Null when the JSON has no imptrackers key, so readers check for null and empty before
     * looping.
     */
    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    /**
     * Null when clktrackers is absent; handleClick reports click trackers only when this is
     * non-null.
     */
    public List<ClickUrlBean> getClkUrlsList() {
        return clkUrlsList;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getMatType() {
        return matType;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public TAdNativeInfo.Image getIcon() {
        return icon;
    }

    public TAdNativeInfo.Image getImage() {
        return image;
    }

    public String getFill_url() {
        return fill_url;
    }

    public String getPu_url() {
        return pu_url;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public String getPkgname() {
        return pkgname;
    }

    public String getPkgver() {
        return pkgver;
    }

    public String getVer() {
        return ver;
    }

    public String getCacheNum() {
        return cacheNum;
    }

    public void setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        // Prints only the identity, source, rendering and destination fields. The creative, the
        // trackers and the native parts are left out.
        return "AdItem{adId='" + adId + "', cId='" + cId + "', source=" + source + ", placementId='"
                + placementId + "', html_flag=" + html_flag + ", iurl='" + iurl + "', landing_url='"
                + landing_url + "', deeplink='" + deeplink + "', pkgname='" + pkgname + "'}";
    }
}
