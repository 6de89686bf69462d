/*
 * Has no getters: the private fields are filled only through the setters by
 * AdServerRequest.buildRequestBody and then serialized, so renaming a field changes the key the
 * server receives.
 */
package com.zero.adx.bean.request;

import java.util.List;

/**
 * Body of the ADX ad request (POST /svr/api/v1/reqad), serialized to JSON under the field names.
 */
public class AdRequestBody {
    /**
     * App token from TAdManager; it is "" before init.
     */
    private String token;
    /**
     * It is -1 when TAdManager was not initialised or its builder left the id unset.
     */
    private int appId;
    /**
     * The host's version code written as a decimal string, and "0" when the package lookup fails.
     */
    private String appver;
    /**
     * A fixed SDK version string set by the request, independent of appver.
     */
    private String sdkver;
    private String ua;
    private String make;
    private String brand;
    private String model;
    /**
     * Screen width in pixels from ScreenUtils; sh is the height and sd the density scale, so on a
     * rotated device sw and sh swap.
     */
    private int sw;
    private int sh;
    private float sd;
    private String os;
    private String osv;
    /**
     * Only the language code of the default Locale, for example "en" for en_US, without the
     * country.
     */
    private String lang;
    private int conn;
    /**
     * The first three digits of the SIM operator, or "" when there is none.
     */
    private String mcc;
    private String mnc;
    private String carrier;
    /**
     * Always the constant GaidHelper returns.
     */
    private String gaid;
    /**
     * The 32-character lowercase hex MD5 of the same Android id that anid carries raw.
     */
    private String ifidMd5;
    private String anid;
    private String mac;
    /**
     * Latitude and longitude are floats narrowed from LocationTracker's doubles, which keep about
     * seven significant digits.
     */
    private float lat;
    private float lon;
    private int accuracy;
    /**
     * May be null when the request never received a list; the same list object is stored, not a
     * copy.
     */
    private List<ImpBean> impList;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public void setSh(int sh) {
        this.sh = sh;
    }

    public void setSd(float sd) {
        this.sd = sd;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setIfidMd5(String ifidMd5) {
        this.ifidMd5 = ifidMd5;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setImpList(List<ImpBean> impList) {
        this.impList = impList;
    }
}
