/*
 * The device part of the request body has setters only. The JSON writer reads the fields by name,
 * so the Java field names are the wire keys and renaming one changes the request. Primitive fields
 * such as w, h, ppi and connectiontype start at 0 and go out as 0 when never set. Strings and the
 * nested geo and ext objects stay null until set.
 */
package com.zero.iad.core.bean.request;

/**
 * The requesting device.
 */
public class DeviceBean {

    private String cccode;
    private String didmd5;
    private int devicetype;
    private String make;
    private String model;
    private String ifa;
    private int w;
    private int h;
    private String language;
    private String os;
    private String osv;
    private int ppi;
    /**
     * Whole numbers only. A caller holding a fractional ratio must convert it before setPxratio,
     * and a plain cast drops the fraction, so 2.75 becomes 2.
     */
    private int pxratio;
    private String ua;
    private int connectiontype;
    private Geo geo;
    private Ext ext;

    public void setCccode(String cccode) {
        this.cccode = cccode;
    }

    public void setDidmd5(String didmd5) {
        this.didmd5 = didmd5;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    public void setPxratio(int pxratio) {
        this.pxratio = pxratio;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    /**
     * Location values nested under geo. lat and lon are floats, so coordinates keep about seven
     * significant digits, and an unset location reads as 0 and 0.
     */
    public static class Geo {
        private float lat;
        private float lon;
        private String city;
        private String country;
        private String region;
        private int accuracy;
        private int type;

        public void setLat(float lat) {
            this.lat = lat;
        }

        public void setLon(float lon) {
            this.lon = lon;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Extra device values nested under the device's ext. Like the outer class, it has only setters
     * and is written by field name.
     */
    public static class Ext {
        private String bundle;
        private String brand;
        private String android_id;
        private String gaid;
        /**
         * An int, so it goes out as 0 when never set.
         */
        private int orientation;
        private String locale;

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }
    }
}
