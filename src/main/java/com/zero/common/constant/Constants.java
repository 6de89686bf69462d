/*
 * Gathers constants shared across the SDK: server and config endpoints, the preferences file name
 * and keys, and integer codes for load source, ad format, loading mode, ad network and device
 * brand.
 */
package com.zero.common.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    public static final int DEFAULT_OFFDUR = 1;


    public static final String ADN_SERVER_ADDRESS = "https://ssp-api.adplatform.example";
    public static final String ADN_TEST_SERVER_ADDRESS = "http://test.staging-host.example:90";

    private static final String MEDIA_CONFIG_EVENT = "/ssp/conf/v1/ad";
    public static final String TEST_MEDIA_CONFIG_URL = "https://ds-test.test-platform.example//common/conf/v1/ssp/ad";

    public static final String MEDIA_CONFIG_URL = "https://ds.adplatform.example/common/conf/v1/ssp/ad";

    /** The shared preferences of the mediation SDK (media config, sensitive words). */
    public static final String SP_NAME = "zero_mediation_sdk";

    public static final String SK_KEY_OFFDUR = "config_offdur_time";
    public static final String SP_KEY_LAST_LOAD = "config_last_load_time";

    public static final String AD_FLAG = "ad_flag";


    public interface LoadType {
        int CACHE = 0;
        int NET = 1;
    }



    /**
     * Source retention means the compiler drops this annotation from class files, so nothing can
     * read it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdTypeInt {
    }

    public interface AdType {
        /**
         * UNKNOW is -1, so it cannot collide with the known types, which are numbered 1 to 5.
         */
        int UNKNOW = -1;
        int BANNER = 1;
        int INTERSTITIAL = 2;
        int NATIVE = 3;
        int NATIVE_BANNER = 4;
        int ENTIRETY = 5;
    }


    public interface AdModle {
        int SERIAL = 1;
        int PARALLEL = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdSourceInt {


    }

    /**
     * Network ids run from 1 to 7 with no gaps, so a new network needs a number not already used
     * here.
     */
    public interface AllianceType {
        int TAN = 1;
        int ADMOB = 2;
        int FAN = 3;
        int ADX = 4;
        int STARTAPP = 5;
        int CRITEO = 6;
        int MOPUB = 7;
    }


    public interface BrandType {
        String DEVICE_MSG_ITEL = "itel";
        String DEVICE_MSG_TECNO = "tecno";
        String DEVICE_MSG_infinix = "infinix";
    }


}
