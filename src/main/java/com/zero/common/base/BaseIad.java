/*
 * Abstract base of every network adapter: it holds the placement, the request body and the
 * slot-config values, and reports network request, fill, impression and click through EventTrack
 * with its one TrackInfor. startTimer arms a 15000 ms timeout that calls onTimeOut unless
 * stopTimer or destroyAd cancels it first. onTimeOut then sends NETWORK_TIMEOUT_ERROR to the
 * request body's alliance listener. destroyAd does nothing but cancel that timer.
 */
package com.zero.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;

import java.lang.ref.WeakReference;

/**
 * What every network ad shares: its placement, the caller's request body, the network timer, the
 * priority, ttl and source the slot config gives it, and the network events it tracks.
 */
public abstract class BaseIad implements Iad {
    /** Milliseconds a network may take to answer a load before onTimeOut. */
    protected static final int NETWORK_TIME_OUT = 15000;

    /**
     * Held weakly so the adapter does not keep the caller's context alive; get() can return null
     * once it has been collected.
     */
    protected WeakReference<Context> mContext;
    protected String mAlliance;
    protected String mPlacementId;
    protected boolean isLoaded;
    protected TAdRequestBody mAdRequestBody;
    /** When the current load started; the ttl counts from here. */
    protected long startTime;
    protected int defultCode = 0;
    protected String defultMsg = "";

    private final TrackInfor trackInfor;
    private int priority;
    private int ttl;
    private int adSource;
    /**
     * Bound to the main looper, so onTimeOut always runs on the main thread, whichever thread
     * armed the timer.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            onTimeOut();
        }
    };

    public BaseIad(Context context, String alliance, String placementId, TrackInfor trackInfor) {
        this.mContext = new WeakReference<>(context);
        this.mAlliance = alliance;
        this.mPlacementId = placementId;
        this.trackInfor = trackInfor;
    }

    @Override
    public abstract void loadAd();

    @Override
    public void destroyAd() {
        stopTimer();
    }

    /**
     * Expired once ttl seconds have passed since the load started; a ttl of 0 or less never
     * expires.
     */
    @Override
    public boolean isExpired() {
        // ttl * 1000L is computed in long so a large ttl cannot overflow int. Example: ttl 30 and
        // a load started 30001 ms ago gives 30001 > 30000, so the ad is expired; at exactly 30000
        // ms it is not yet expired.
        return ttl > 0 && System.currentTimeMillis() - startTime > ttl * 1000L;
    }

    /**
     * The network did not answer in time: the load ends with NETWORK_TIMEOUT_ERROR.
     */
    public void onTimeOut() {
        AdLogUtil.Log().e("BaseIad", mPlacementId + " load time out");
        // Without a request body or an alliance listener, the timeout is only logged.
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
        }
    }

    protected void allianceStart() {
        EventTrack.getInstance().logEventNetworkReq(trackInfor);
    }

    /** The network answered after time ms, with code (defultCode when it loaded). */
    protected void allianceLoad(long time, int code, String msg) {
        AdLogUtil.Log().d("BaseIad", mPlacementId + " answered in " + time + " ms, code " + code + " " + msg);
        if (trackInfor != null) {
            // Written before the fill event so that event carries this answer's code.
            trackInfor.setCode(code);
        }
        EventTrack.getInstance().logEventNetworkFill(trackInfor);
    }

    protected void allianceShow() {
        EventTrack.getInstance().logEventNetworkImp(trackInfor);
    }

    protected void allianceOnclick() {
        EventTrack.getInstance().logEventNetworkClick(trackInfor);
    }

    protected void startTimer() {
        // Removing first keeps at most one pending timeout, so a second startTimer restarts the
        // full 15000 ms instead of adding another callback.
        timerHandler.removeCallbacks(timeOutTask);
        timerHandler.postDelayed(timeOutTask, NETWORK_TIME_OUT);
    }

    protected void stopTimer() {
        timerHandler.removeCallbacks(timeOutTask);
    }

    public TAdRequestBody getRequestBody() {
        return mAdRequestBody;
    }

    @Override
    public void setRequestBody(TAdRequestBody requestBody) {
        this.mAdRequestBody = requestBody;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }
}
