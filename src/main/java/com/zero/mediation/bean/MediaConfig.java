/*
 * A read-only holder: every field is private with no setter or constructor, so a getter returns 0
 * or null for anything that was not filled in.
 */
package com.zero.mediation.bean;

/**
 * The media config the SSP server gives the app (code 0 with data): the ad switch (adFlag, 0:
 * off), how many hours it holds (offdur), each network's switch and the sensitive words by brand.
 */
public class MediaConfig {
    private int code;
    private String message;
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    public static class ConfigData {
        /**
         * An absent adFlag reads as 0, which counts as ads off.
         */
        private int adFlag;
        /**
         * Counted in hours, unlike the seconds of ResponseBody.offdur.
         */
        private int offdur;
        private AdConfig ad_config;
        private Msg msg;

        public int getAdFlag() {
            return adFlag;
        }

        public int getOffdur() {
            return offdur;
        }

        public AdConfig getAd_config() {
            return ad_config;
        }

        public Msg getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            // Prints only the switch and the duration, not the network switches or the words.
            return "ConfigData{adFlag=" + adFlag + ", offdur=" + offdur + '}';
        }
    }

    public static class AdConfig {
        /**
         * One int switch per network; a network that is absent reads as 0.
         */
        private int fan;
        private int admob;
        private int tan;
        private int adx;

        public int getFan() {
            return fan;
        }

        public int getAdmob() {
            return admob;
        }

        public int getTan() {
            return tan;
        }

        public int getAdx() {
            return adx;
        }
    }

    public static class Msg {
        /**
         * One text per brand; a brand the config leaves out reads as null.
         */
        private String itel;
        private String infinix;
        private String tecno;
        private String other;

        public String getItel() {
            return itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public String getOther() {
            return other;
        }
    }
}
