/*
 * Holds the three action codes that select an Analytics tracker instance and group events, the
 * parameter key names written into each event, and the event names sent with them.
 */
package com.zero.common.event;

public class TrackConstants {

    /**
     * Each code goes both to Analytics.getInstance and to track. EventTrack uses AD_POOL for pool
     * events, AD_NETWORK for network events and AD_CONFIG for config events.
     */
    public static final int AD_CONFIG = 10310002;
    public static final int AD_POOL = 10310001;
    public static final int AD_NETWORK = 10310003;



    public interface TrackField {
        String CID = "cid";
        String SID = "sid";
        String AID = "aid";
        String AD_TYPE = "ad_type";
        String TK = "tk";
        String SDK_VERSION = "sdk_v";
        String APP_VERSION = "app_v";
        String NET_TYPE = "net_type";
        String CODE = "code";
        String CCODE = "ccode";
        String NW = "nw";
        String PMID = "pmid";
    }

    /**
     * Names repeat across groups: req appears three times and result twice, so a name identifies
     * an event only together with its action code.
     */
    public interface TrackEvent {
        String REQUEST_CONFIG = "req";
        String REQUEST_CONFIG_RESULT = "result";


        String REQUEST_AD_POOL = "req";
        String REQUEST_AD_POOL_RESULT = "result";
        String CANCEL_REQUEST = "cancel";
        String USE_AD = "use";
        String AD_POOL_FILL = "fill";
        String AD_POOL_EXPIRED = "expired";
        String REQUEST_SSP_SERVER = "reqssp";


        String NETWORK_REQUEST = "req";
        String NETWORK_AD_LOADED = "loaded";
        String NETWORK_AD_CLICK = "click";
        String NETWORK_AD_IMP = "imp";
    }
}
