/*
 * Runs one ad slot through a load cycle. loadAd moves the work to the main thread. startLoad
 * resets state and checks the network, the ad switch and an optional subclass adapter.
 * requestConfig then takes the slot's mediation config from the local store, or from the server
 * when the config is missing or expired. Server replies go through processResponse, which stores
 * and reports them, and every config ends in dispatchResponse, which hands it to the adapter or to
 * the subclass's onAdLoaded on the main handler. A shared AdTimer armed after the request fires
 * onTimeOut unless clearCurrentAd stops it first, and each stage logs a tracking event.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.transsion.core.device.DeviceUtil;
import com.transsion.core.pool.ThreadPool;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.NetworkChecker;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.constant.Constants;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.MediaConfigSync;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.ResponseBodyDaoProxy;
import com.zero.mediation.handler.AdAdapter;
import com.zero.mediation.listener.AllianceListenerWrapper;
import com.zero.mediation.listener.MediationListenerWrapper;
import com.zero.mediation.net.callback.SspRequestListener;
import com.zero.mediation.request.ServerRequest;
import com.zero.mediation.util.AdAttrConfig;
import com.zero.mediation.util.AdTimer;

import java.util.ArrayList;

/**
 * Subclasses supply the ad type check, slot validation and the loaded, data-ready and update
 * hooks; getAdt and createAdapter are defaults that return the unknown type and no adapter until
 * overridden.
 */
public abstract class BaseAd {
    /**
     * Bound to the main looper, so loads started from other threads and all dispatchResponse work
     * run on the UI thread; cancelPendingRequest empties its whole queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AdAdapter adapter;
    private String TAG = "TBaseAd";
    protected String slotId = "";// loadId to match
    protected Context mContext = null;
    /**
     * Set true by startLoad when the adapter already reports ready, which keeps the timeout from
     * being armed; subclasses can also set it through setLoaded.
     */
    private boolean loaded; // has the ad already been loaded
    protected boolean timedOut; // has time out
    private long startTime = 0; // the time the config request to the server started
    protected TAdRequestBody mAdRequestBody; // the AdRequestBody of listeners, etc
    protected ServerRequest sspRequest;
    protected int waitTime = 0;
    /**
     * True from startLoad until an early failure or onDestroy clears it; while it is true,
     * clearCurrentAd logs a cancel event.
     */
    private boolean loading = false;
    protected boolean ready;
    /**
     * Created by initHandler on the calling thread's looper and dropped by releaseHandler, which
     * clearCurrentAd calls on every reset.
     */
    protected Handler timerHandler;

    /**
     * Handed to the adapter by initAdapter, so the adapter and runTimerTask act on the same
     * AdTimer instance.
     */
    private AdTimer timer;

    /**
     * Last config passed to dispatchResponse; the two log methods fall back to a store lookup
     * while it is null.
     */
    private ResponseBody responseBody;
    /**
     * The ad and any pending request are torn down before the listener hears onTimeOut, so no
     * config posted earlier can still be dispatched after the timeout is reported.
     */
    private AdTimer.TimeOutListener timeOutListener = new AdTimer.TimeOutListener() {
        @Override
        public void isTimeOut() {
            AdLogUtil.Log().d(TAG, "Load ad is time out");
            clearCurrentAd();
            if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                mAdRequestBody.getMediationListener().onTimeOut();
            }
        }
    };

    /**
     * The default request body wraps listeners around this instance, and only the application
     * context is kept, so an activity passed in is not retained.
     */
    protected BaseAd(Context context, String loadId) {
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(new AllianceListenerWrapper(this))
                .setMediationListener(new MediationListenerWrapper(this))
                .build();
        this.slotId = loadId;
        this.mContext = context.getApplicationContext();
        AdLogUtil.Log().d(TAG, "mSlotId:=" + loadId);
    }

    /**
     * loading is set only after clearCurrentAd, so the cancel event logged there reflects a
     * previous load that was still running, not this one.
     */
    protected void startLoad() {
        loaded = false;
        clearCurrentAd();
        loading = true;
        // With no network and a mediation listener present, the load ends with NETWORK_ERROR; with
        // no listener it only logs a tracking event and carries on into the normal flow.
        if (!NetworkChecker.isNetworkAvailable()) {
            AdLogUtil.Log().e(TAG, "net error");
            if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                mAdRequestBody.getMediationListener().onMediationError(TAdErrorCode.NETWORK_ERROR);
                loading = false;
                return;
            } else {
                EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getDeviceId(),
                        AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                        slotId, getAdt(), NetworkTypeUtil.getNetType(),
                        TAdErrorCode.NETWORK_ERROR.getErrorCode()));
            }
        }

        EventTrack.getInstance().logEventLoadAd(new TrackInfor(DeviceUtil.getDeviceId(),
                AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId,
                getAdt(), NetworkTypeUtil.getNetType(), 0));
        AdLogUtil.Log().d(TAG, "start load ad");
        // load config
        MediaConfigSync.syncMediaConfig();
        if (!AdAttrConfig.isAdEnabled()) {
            AdLogUtil.Log().e(TAG, "ad is close");
            if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                mAdRequestBody.getMediationListener()
                        .onMediationError(TAdErrorCode.MEDIATION_CLOSE_ERROR);
            }
            loading = false;
        } else {
            // checkAdapterReady builds a fresh adapter. If it already reports ready, no config is
            // requested and loaded is set so no timeout is armed. With no adapter it returns true
            // and the config path runs.
            if (!checkAdapterReady()) {
                loaded = true; // set to already loaded, for no timeout
                loading = false;
            } else {
                requestConfig();
                // Cached configs are dispatched through a posted runnable, so the timer is
                // normally armed before any result is handled; it is skipped only if something set
                // loaded during requestConfig.
                if (!loaded) {
                    runTimerTask();
                }
            }
        }
    }

    /**
     * Callers on other threads are redirected through the main handler, so every load started here
     * runs startLoad on the main thread.
     */
    public final void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLoad();
                }
            });
        } else {
            startLoad();
        }
    }

    /**
     * An unexpired stored config is used directly and reported as CACHE. An expired one is passed
     * to requestFromServer as a fallback, and a missing one leads to a plain server request.
     */
    private void requestConfig() {
        AdLogUtil.Log().d(TAG, "start mediation load");
        EventTrack.getInstance().logEventConfigReq(new TrackInfor(DeviceUtil.getDeviceId(),
                AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(), slotId,
                getAdt(), NetworkTypeUtil.getNetType(), 0));
        if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
            mAdRequestBody.getMediationListener().onMediationStartLoad();
        }
        ResponseBody responseBody = ResponseBodyDaoProxy.getInstance().getAdMsgById(slotId);
        if (responseBody != null) {
            if (responseBody.isExpires()) {
                AdLogUtil.Log().d(TAG, "out of time，sync with net");
                requestFromServer(responseBody);
            } else {
                // Cache hits are logged as a config response before dispatch because no server
                // round trip happens for them.
                EventTrack.getInstance().logEventConfigResponse(new TrackInfor(
                        responseBody.getCid(),
                        DeviceUtil.getDeviceId(), AppUtil.getVersionCode(), TAdManager.getAppToken(),
                        TAdManager.getAppId(), responseBody.getSlotid(),
                        responseBody.getAdt(), NetworkTypeUtil.getNetType(),
                        1, 0));
                if (mAdRequestBody != null
                        && mAdRequestBody.getMediationListener() != null) {
                    mAdRequestBody.getMediationListener()
                            .onMediationLoad(Constants.LoadType.CACHE);
                }
                AdLogUtil.Log().d(TAG, "get date from cache");
                dispatchResponse(responseBody);
            }
        } else {
            AdLogUtil.Log().d(TAG, "not have cache, sync with net");
            requestFromServer(null);
        }
    }

    /**
     * Server replies use the storing mode of processResponse.
     */
    private void handleConfigResponse(final ResponseBody responseBody) {
        processResponse(responseBody, false);
    }

    /**
     * With dispatchCache false the body is a fresh server reply, which is stamped, written to the
     * store and logged. With dispatchCache true it is the expired stored copy reused after a
     * failed request, so nothing is stored or logged again. In both modes a code of 0 reports NET
     * and dispatches; any other code becomes an error built from the body's code and message; a
     * null body gives RESPONSE_ERROR.
     */
    private void processResponse(final ResponseBody responseBody, boolean dispatchCache) {
        if (responseBody != null) {
            if (responseBody.getCode() == 0) {
                if (!dispatchCache) {
                    if (responseBody.getOffdur() > 0) {
                        if (responseBody.getNetwork() != null
                                && responseBody.getNetwork().size() > 0) {
                            AdLogUtil.Log().d(TAG,
                                    "offdur is " + responseBody.getOffdur() + " save in db");
                            // Only bodies with a positive offdur and at least one network get a
                            // last-load time; insertAll below still runs for every successful
                            // reply.
                            responseBody.setLastLoadTime(System.currentTimeMillis());
                        } else {
                            AdLogUtil.Log().e(TAG, "slot id is  null or empty");
                        }
                    } else {
                        AdLogUtil.Log().d(TAG, " offdur is unUseful, delete object from db");
                    }
                    ResponseBodyDaoProxy.getInstance().insertAll(responseBody);
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor(
                            responseBody.getCid(),
                            DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(),
                            responseBody.getSlotid(), responseBody.getAdt(),
                            NetworkTypeUtil.getNetType(),
                            0, 0));
                }
                if (mAdRequestBody != null
                        && mAdRequestBody.getMediationListener() != null) {
                    // The expired fallback copy is reported as NET here as well, since both modes
                    // share this step.
                    mAdRequestBody.getMediationListener()
                            .onMediationLoad(Constants.LoadType.NET);
                }
                AdLogUtil.Log().d(TAG, "get data from net");
                dispatchResponse(responseBody);
            } else {
                AdLogUtil.Log().d(TAG, "mediation is error:" + responseBody.getMsg());
                EventTrack.getInstance().logEventConfigResponse(new TrackInfor("",
                        DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId,
                        getAdt(), NetworkTypeUtil.getNetType(),
                        -1, responseBody.getCode()));
                if (mAdRequestBody != null
                        && mAdRequestBody.getMediationListener() != null) {
                    mAdRequestBody.getMediationListener().onMediationError(new TAdErrorCode(
                            responseBody.getCode(), responseBody.getMsg()));
                }
            }
        } else {
            if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                mAdRequestBody.getMediationListener().onMediationError(TAdErrorCode.RESPONSE_ERROR);
            }
        }
    }

    /**
     * The expired body, or null, is captured by the listener. On failure the error is logged with
     * the stored cid and slot id when present, then the old config is dispatched through
     * processResponse without being saved again. With no stored body the error goes straight to
     * the mediation listener.
     */
    private void requestFromServer(final ResponseBody responseBody) {
        sspRequest = new ServerRequest()
                .setSlotId(slotId)
                .setListener(new SspRequestListener(true) {
                    @Override
                    protected void onRequestSuccess(int statusCode, Object data) {
                        onConfigSuccess(statusCode, (ResponseBody) data);
                    }

                    protected void onConfigSuccess(int statusCode, ResponseBody rsp) {
                        handleConfigResponse(rsp);
                    }

                    @Override
                    protected void onRequestError(TAdErrorCode error) {
                        AdLogUtil.Log().d(TAG, "mediation is error:" + error.toString());
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor(
                                responseBody != null ? responseBody.getCid() : "",
                                DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                                TAdManager.getAppToken(), TAdManager.getAppId(),
                                responseBody != null ? responseBody.getSlotid() : slotId,
                                getAdt(), NetworkTypeUtil.getNetType(),
                                responseBody != null ? 2 : -1,
                                error.getErrorCode()));
                        if (responseBody != null) {
                            processResponse(responseBody, true);
                        } else if (mAdRequestBody != null
                                && mAdRequestBody.getMediationListener() != null) {
                            mAdRequestBody.getMediationListener().onMediationError(error);
                        }
                    }
                })
                .setUrl(ServerManager.getServerUrl());
        // startTime is taken just before the request is issued, after the URL and listener are
        // set.
        startTime = System.currentTimeMillis();
        sspRequest.netRequestPreExecute();
        EventTrack.getInstance().logEventRequestSSPServer(new TrackInfor("",
                DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                TAdManager.getAppToken(), TAdManager.getAppId(), slotId,
                getAdt(), NetworkTypeUtil.getNetType(),
                0, 0));
    }

    /**
     * The body and its cwaittime are recorded in fields at once, while the rest is posted to the
     * main handler, so a later clearCurrentAd can drop the posted work before it runs.
     */
    private void dispatchResponse(final ResponseBody body) {
        AdLogUtil.Log().d(TAG, "response is " + body.toString());
        responseBody = body;
        waitTime = body.getCwaittime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetWork> netWorkList = body.getNetwork();
                if (netWorkList != null && netWorkList.size() > 0) {
                    for (int i = 0; i < netWorkList.size(); i++) {
                        String pmId = netWorkList.get(i).getPmid();
                        // Placement ids are trimmed in place, so adapters and trackers see them
                        // without surrounding spaces; for example " 123 " becomes "123".
                        if (pmId != null) {
                            pmId = pmId.trim();
                            netWorkList.get(i).setPmid(pmId);
                        }
                    }
                }
                final boolean isSupport = isAdTypeSupported(body.getAdt());
                if (isSupport) {
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        mAdRequestBody.getAllianceListener().onAllianceStart();
                    }
                    AdAdapter adapter = getAdapter();
                    // With no adapter, or when handleResponse returns false, the subclass's
                    // onAdLoaded processes the config instead.
                    if (adapter == null || !adapter.handleResponse(mContext, body)) {
                        onAdLoaded(body);
                    }
                } else {
                    AdLogUtil.Log().d(TAG, "ad type is error");
                    if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                        mAdRequestBody.getMediationListener()
                                .onMediationError(TAdErrorCode.AD_TYPE_ERROR);
                    }
                }
            }
        });
    }

    public TAdRequestBody getRequestBody() {
        return mAdRequestBody;
    }

    /**
     * The argument must not be null, as it is read right away; its listeners are rewrapped
     * together with this instance, so callbacks pass through the wrappers like those built in the
     * constructor.
     */
    public void setRequestBody(TAdRequestBody mAdRequestBody) {
        this.mAdRequestBody = mAdRequestBody;
        this.mAdRequestBody.setAllianceListener(
                new AllianceListenerWrapper(mAdRequestBody.getAllianceListener(), this));
        this.mAdRequestBody.setmMediationListener(new MediationListenerWrapper(
                mAdRequestBody.getMediationListener(), this));
    }

    /**
     * Not supported; the slot id is passed to the constructor.
     */
    @Deprecated
    public void setId(String slotId) {
        AdLogUtil.Log().w(TAG, "not support setId method , please use construct method");
    }

    /**
     * Obtain adt
     */
    public int getAdt() {
        // Every tracking event in this class reads this value, so subclasses override it to report
        // their real ad type.
        return Constants.AdType.UNKNOW;
    }

    /**
     * Remove pending callbacks and cancel the config request
     */
    private void cancelPendingRequest() {
        // Drops every pending runnable on the main handler, including a posted dispatchResponse or
        // a startLoad redirected from another thread.
        mHandler.removeCallbacksAndMessages(null);
        if (sspRequest != null) {
            sspRequest.cancelRequest();
            sspRequest = null;
        }
    }

    /**
     * Clear an existing Ad
     */
    protected void clearCurrentAd() {
        // Runs at the start of every load, on timeout and from onDestroy; it clears the ready
        // flag, timer, timer handler, adapter and pending request so the next load starts from
        // nothing.
        AdLogUtil.Log().d(TAG, "TBase ad destroy");
        ready = false;
        stopTimer();
        releaseHandler();
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = null;
        cancelPendingRequest();
        if (loading) {
            AdLogUtil.Log().d(TAG, "cancel request ad ");
            EventTrack.getInstance().logEventCancelReq(new TrackInfor(DeviceUtil.getDeviceId(),
                    AppUtil.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                    slotId, getAdt(), NetworkTypeUtil.getNetType(),
                    TAdErrorCode.NETWORK_ERROR.getErrorCode()));
        }
    }

    /**
     * A null context and request body make getAdapter return null and skip every listener call;
     * loading is cleared only after clearCurrentAd, so a load in progress still logs its cancel.
     */
    public void onDestroy() {
        mContext = null;
        mAdRequestBody = null;
        loaded = false;
        responseBody = null;
        cancelPendingRequest();
        clearCurrentAd();
        loading = false;
    }

    /**
     * resetTimerTask runs before the reference is dropped, so a running countdown does not fire
     * after this call.
     */
    public void stopTimer() {
        if (timer != null) {
            // stop timer
            AdLogUtil.Log().d(TAG, "stop timer");
            timer.resetTimerTask();
            timer = null;
        }
    }

    /**
     * 60000 is used only when there is no request body; otherwise the body's schedule time
     * applies, and zero or less disables the timeout. An existing AdTimer is reused and reset
     * before it is reconfigured.
     */
    private void runTimerTask() {
        int scheduleTime = 60000;
        if (mAdRequestBody != null) {
            scheduleTime = mAdRequestBody.getScheduleTime();
        }
        if (scheduleTime > 0) {
            if (timer == null) {
                timer = new AdTimer();
            }
            timer.resetTimerTask();
            timer.setTimeOutListener(timeOutListener);
            timer.setScheduleTime(scheduleTime);
            timer.runTimerTask();
            AdLogUtil.Log().d(TAG, "start timer,schedule time is " + scheduleTime);
        }
    }

    /**
     * Build the tracking info for the given network of this slot
     */
    protected TrackInfor buildTrackInfor(NetWork network, ResponseBody responseBody) {
        // Combines response-level ids (cid, rid, adt) with the network's id and pmid and this
        // instance's slotId.
        return new TrackInfor(responseBody.getCid(), TAdManager.getAppToken(),
                responseBody.getRid(), network.getId(), TAdManager.getAppId(), slotId,
                network.getPmid(), 1, responseBody.getAdt(), DeviceUtil.getDeviceId(), DeviceUtil.getDeviceId(),
                AppUtil.getVersionCode(), NetworkTypeUtil.getNetType());
    }

    /**
     * Create TrackInfo object
     */
    public static TrackInfor createTrackInfor(NetWork network, ResponseBody responseBody,
                                              String slotId) {
        // Same fields as buildTrackInfor, but static with an explicit slotId, for callers that
        // have no BaseAd instance.
        return new TrackInfor(responseBody.getCid(), TAdManager.getAppToken(),
                responseBody.getRid(), network.getId(), TAdManager.getAppId(), slotId,
                network.getPmid(), 1, responseBody.getAdt(), DeviceUtil.getDeviceId(), DeviceUtil.getDeviceId(),
                AppUtil.getVersionCode(), NetworkTypeUtil.getNetType());
    }


    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one; timedOut is reset on each call.
     */
    protected void initHandler() {
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        timedOut = false;
    }

    /**
     * Removes all queued callbacks before dropping the reference, so a timeout scheduled on it
     * cannot run later.
     */
    protected void releaseHandler() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Override to create your own adapter
     */
    protected AdAdapter createAdapter() {
        return null;
    }

    /**
     * Without a request body no adapter is made. Otherwise the subclass's adapter gets the body
     * and the shared timer, which is created here if needed so the adapter never receives null.
     */
    private final void initAdapter() {
        if (mAdRequestBody == null) {
            adapter = null;
            return;
        }
        adapter = createAdapter();
        if (adapter != null) {
            adapter.setRequestBody(mAdRequestBody);
            // clearCurrentAd has dropped the last load's timer; runTimerTask starts this one.
            if (timer == null) {
                timer = new AdTimer();
            }
            adapter.setTimer(timer);
        }
    }

    protected final AdAdapter getAdapter() {
        // Returns null once onDestroy has cleared the request body, even if the field still holds
        // an adapter.
        return mAdRequestBody == null ? null : adapter;
    }

    /**
     * Create the adapter and check whether it is ready
     */
    private boolean checkAdapterReady() {
        initAdapter();
        if (adapter != null) {
            return adapter.isReady();
        }
        return true;
    }

    /**
     * After successful load data, process Ad
     */
    protected abstract void onAdLoaded(ResponseBody responseBody);

    /**
     * Process successful loading of material data
     */
    protected abstract void onAdDataReady(ResponseBody responseBody);

    /**
     * Check if the load id is valid
     */
    protected abstract boolean isValidSlot(String loadId);


    /**
     * The ad is loaded successfully, refresh UI
     */
    protected abstract void onAdUpdate(ResponseBody responseBody);

    /**
     * Whether the ad type is supported
     */
    protected abstract boolean isAdTypeSupported(int adType);

    /**
     * Reflects only startLoad's reset and ready-adapter shortcut and any subclass calls to
     * setLoaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Uses the dispatched config when one exists; otherwise the slot's stored config is read on
     * the thread pool, off the calling thread, and nothing is logged if none is stored. state is
     * passed through as the event's status value.
     */
    public void logReqAdResponse(final int state) {
        if (responseBody == null) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResponseBody responseBody = ResponseBodyDaoProxy.getInstance().getAdMsgById(
                            slotId);
                    if (responseBody != null) {
                        EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(
                                responseBody.getCid(),
                                DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                                TAdManager.getAppToken(), TAdManager.getAppId(),
                                slotId, getAdt(), NetworkTypeUtil.getNetType(),
                                0, state));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(
                    responseBody.getCid(),
                    DeviceUtil.getDeviceId(), AppUtil.getVersionCode(), TAdManager.getAppToken(),
                    TAdManager.getAppId(), responseBody
                    .getSlotid(), getAdt(), NetworkTypeUtil.getNetType(), 0, state));
        }
    }

    /**
     * Same fallback as logReqAdResponse: the dispatched config if present, else a store lookup on
     * the thread pool that logs nothing when the slot has no stored config.
     */
    public void logReqAdUse() {
        if (responseBody == null) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResponseBody responseBody = ResponseBodyDaoProxy.getInstance().getAdMsgById(
                            slotId);
                    if (responseBody != null) {
                        EventTrack.getInstance().logEventUseAd(new TrackInfor(responseBody.getCid(),
                                DeviceUtil.getDeviceId(), AppUtil.getVersionCode(),
                                TAdManager.getAppToken(), TAdManager.getAppId(), slotId,
                                getAdt(), NetworkTypeUtil.getNetType(), 0, 0));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventUseAd(new TrackInfor(responseBody.getCid(),
                    DeviceUtil.getDeviceId(), AppUtil.getVersionCode(), TAdManager.getAppToken(),
                    TAdManager.getAppId(), responseBody.getSlotid(), getAdt(),
                    NetworkTypeUtil.getNetType(), 0, 0));
        }
    }
}
