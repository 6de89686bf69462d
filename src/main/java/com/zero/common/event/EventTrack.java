/*
 * Turns a TrackInfor into tracking events. Each logEvent method returns quietly on a null info.
 * Otherwise it creates a fresh AthenaEventTrack and EventParamsBuilder, copies a fixed set of
 * TrackInfor getters into the builder under TrackConstants.TrackField keys, and hands the key,
 * builder and action code to ITrack.logEvent. The methods differ only in which fields they copy,
 * which TrackEvent name they send, and which of the three action codes (AD_POOL, AD_NETWORK or
 * AD_CONFIG) they pass. Several event names repeat across groups, so the action code is what tells
 * a pool "req" from a network or config "req". No state is shared between calls beyond the
 * singleton itself.
 */
package com.zero.common.event;

import com.transsion.athena.config.EventParamsBuilder;
import com.zero.common.bean.TrackInfor;

public class EventTrack {
    /**
     * Lazily created singleton, assigned only inside getInstance.
     */
    private static EventTrack eventTrack;
    private String TAG = "EventTrack";

    /**
     * The method is synchronized, so only one thread at a time reaches the null check, and
     * getInstance creates at most one EventTrack. The inner block takes a second lock on the same
     * class object and repeats the same check under it.
     */
    public static synchronized EventTrack getInstance() {
        if (eventTrack == null) {
            synchronized (EventTrack.class) {
                if (eventTrack == null) {
                    eventTrack = new EventTrack();
                }
            }
        }
        return eventTrack;
    }

    /**
     * Pool request event, named req and sent with AD_POOL. It carries sid, aid, tk, ad type, sdk
     * and app versions, net type and code, but no cid.
     */
    public void logEventLoadAd(TrackInfor infor) {
        if (infor != null) {
            // A new tracker is made per call; AthenaEventTrack has no fields, so nothing carries
            // over between events.
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.CODE, infor.getCode());
            // AD_POOL goes both to Analytics.getInstance and to track, so the action code also
            // selects the tracker instance. For example, the call becomes
            // getInstance(10310001).track("req", builder, 10310001).
            iTrack.logEvent(TrackConstants.TrackEvent.REQUEST_AD_POOL, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * The cancel event carries the same fields as logEventLoadAd, including code; only the event
     * name, cancel, differs.
     */
    public void logEventCancelReq(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.CODE, infor.getCode());
            iTrack.logEvent(TrackConstants.TrackEvent.CANCEL_REQUEST, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * Pool result event: the request fields plus cid, sent as result under AD_POOL. A config
     * result uses the same name and is told apart only by its AD_CONFIG action.
     */
    public void logEventLoadAdResponse(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.CODE, infor.getCode());
            iTrack.logEvent(TrackConstants.TrackEvent.REQUEST_AD_POOL_RESULT, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * The use event adds cid but carries no code, unlike the pool request and result events.
     */
    public void logEventUseAd(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            iTrack.logEvent(TrackConstants.TrackEvent.USE_AD, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * Pool fill event: cid and the common fields, plus getNwId under nw and getNwpid under pmid,
     * with no code.
     */
    public void logEventAdPoolFill(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            iTrack.logEvent(TrackConstants.TrackEvent.AD_POOL_FILL, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * The expired event sends exactly the fields of logEventAdPoolFill; only the name, expired,
     * differs.
     */
    public void logEventAdExpired(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            iTrack.logEvent(TrackConstants.TrackEvent.AD_POOL_EXPIRED, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * SSP server request: the pool request fields without code, and also without cid.
     */
    public void logEventRequestSSPServer(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            iTrack.logEvent(TrackConstants.TrackEvent.REQUEST_SSP_SERVER, builder, TrackConstants.AD_POOL);
        }
    }

    /**
     * Network request, the first of the four events sent with AD_NETWORK. Its fields match the
     * pool fill event (cid plus nw and pmid, no code), and its name, req, is shared with the pool
     * and config requests.
     */
    public void logEventNetworkReq(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            // The forwarded call becomes Analytics.getInstance(10310003).track("req", builder,
            // 10310003), which separates it from a pool req sent with 10310001.
            iTrack.logEvent(TrackConstants.TrackEvent.NETWORK_REQUEST, builder, TrackConstants.AD_NETWORK);
        }
    }

    /**
     * The loaded event is the only network event that also sends code.
     */
    public void logEventNetworkFill(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            builder.putInt(TrackConstants.TrackField.CODE, infor.getCode());
            iTrack.logEvent(TrackConstants.TrackEvent.NETWORK_AD_LOADED, builder, TrackConstants.AD_NETWORK);
        }
    }

    /**
     * Impression event: the same fields as the network request, under the name imp.
     */
    public void logEventNetworkImp(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            iTrack.logEvent(TrackConstants.TrackEvent.NETWORK_AD_IMP, builder, TrackConstants.AD_NETWORK);
        }
    }

    /**
     * Click event: the same fields as the impression event, under the name click.
     */
    public void logEventNetworkClick(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.NW, infor.getNwId());
            builder.putString(TrackConstants.TrackField.PMID, infor.getNwpid());
            iTrack.logEvent(TrackConstants.TrackEvent.NETWORK_AD_CLICK, builder, TrackConstants.AD_NETWORK);
        }
    }


    /**
     * Config request under AD_CONFIG: the common fields without cid, code or the nw and pmid
     * network fields.
     */
    public void logEventConfigReq(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            iTrack.logEvent(TrackConstants.TrackEvent.REQUEST_CONFIG, builder, TrackConstants.AD_CONFIG);
        }
    }

    /**
     * The config result is the only event that sends ccode. getCcode and getCode fill two separate
     * keys, and cid is also included.
     */
    public void logEventConfigResponse(TrackInfor infor) {
        if (infor != null) {
            ITrack iTrack = new AthenaEventTrack();
            EventParamsBuilder builder = new EventParamsBuilder();
            builder.putString(TrackConstants.TrackField.CID, infor.getCid());
            builder.putString(TrackConstants.TrackField.SID, infor.getSid());
            builder.putInt(TrackConstants.TrackField.AID, infor.getAid());
            builder.putString(TrackConstants.TrackField.TK, infor.getTk());
            builder.putInt(TrackConstants.TrackField.AD_TYPE, infor.getAdt());
            builder.putString(TrackConstants.TrackField.SDK_VERSION, infor.getSdkv());
            builder.putInt(TrackConstants.TrackField.APP_VERSION, infor.getAppv());
            builder.putInt(TrackConstants.TrackField.NET_TYPE, infor.getNetType());
            builder.putInt(TrackConstants.TrackField.CCODE, infor.getCcode());
            builder.putInt(TrackConstants.TrackField.CODE, infor.getCode());
            iTrack.logEvent(TrackConstants.TrackEvent.REQUEST_CONFIG_RESULT, builder, TrackConstants.AD_CONFIG);
        }
    }

    /**
     * Sends a caller-built event with any key and action code. A null builder is dropped here, the
     * same as the check inside AthenaEventTrack.logEvent.
     */
    public void logEventCustom(String key, EventParamsBuilder builder, int action) {
        if (builder != null) {
            ITrack iTrack = new AthenaEventTrack();
            iTrack.logEvent(key, builder, action);
        }
    }



}
