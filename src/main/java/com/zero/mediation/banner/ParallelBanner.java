/*
 * Runs one banner as a member of a parallel group. setRequestBody keeps the caller's body and
 * builds an internal body whose listener filters events. A successful load goes to the
 * ParallelAdListener by placement id instead of the caller. An error destroys the banner and
 * reaches the caller only once paralleAdSizeOut returns true. Show, click, close and
 * click-intercept pass straight through. The order is setCurrentBanner, then setRequestBody, then
 * loadAd, since loadAd hands the internal body to the banner. A load reaches the caller only when
 * notifyAllianceLoad is called.
 */
package com.zero.mediation.banner;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.parallel.ParallelAdListener;

public class ParallelBanner {

    private String TAG = "BannerParalle";

    protected WrapTadView parentView;

    private NetWork netWork;
    private ParallelAdListener parallelCallback;

    /**
     * Identifies this member to the coordinator in paralleAdBeLoad.
     */
    protected String mPlacementId = "";
    private BaseBanner currentBanner;

    /**
     * Internal body handed to the banner, so its events pass through the filtering listener below.
     */
    protected TAdRequestBody mAdRequestBody;

    /**
     * Caller's body; cleared by destroyAd, so any later banner callback is dropped.
     */
    private TAdRequestBody adRequestBody;

    public ParallelBanner(NetWork netWork, ParallelAdListener parallelAdListener) {
        this.mPlacementId = netWork.getPmid();
        this.netWork = netWork;
        this.parallelCallback = parallelAdListener;
    }

    public void setRequestBody(TAdRequestBody adBody) {
        this.adRequestBody = adBody;
        // The internal body carries only the wrapping listener; no other setting from adBody is
        // copied into it.
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceLoad() {
                // A load never goes to the caller here; the coordinator decides. After destroyAd,
                // parallelCallback is null and late loads are dropped.
                if (parallelCallback != null) {
                    AdLogUtil.Log().d(TAG, "Ad load success,plaformId is " + mPlacementId);
                    parallelCallback.paralleAdBeLoad(mPlacementId);
                }
            }

            @Override
            public void onAllianceError(TAdErrorCode error) {
                // The failed banner is destroyed first, so it is released whether or not the error
                // is passed on.
                destroyCurrentBanner();

                if (parallelCallback != null) {
                    // Only when the coordinator says the group's error allowance is used up does
                    // the caller get this error. Otherwise it is only logged, since another member
                    // may still load.
                    if (parallelCallback.paralleAdSizeOut()) {
                        AdLogUtil.Log().e(TAG, "error count is time out");

                        if (adRequestBody != null) {
                            adRequestBody.getAllianceListener().onAllianceError(error);
                        }
                    } else {
                        AdLogUtil.Log().e(TAG, "count is not out,wait next");
                    }
                }
            }

            @Override
            public void onShow() {
                // Pass-through events are gated on adRequestBody, so none reach the caller after
                // destroyAd.
                if (adRequestBody != null) {
                    adRequestBody.getAllianceListener().onShow();
                }
            }

            @Override
            public void onClicked() {
                if (adRequestBody != null) {
                    adRequestBody.getAllianceListener().onClicked();
                }
            }

            @Override
            public void onClosed() {
                if (adRequestBody != null) {
                    adRequestBody.getAllianceListener().onClosed();
                }
            }

            @Override
            public void onClickIntercept(InterceptAdapter interceptAdapter) {
                if (adRequestBody != null) {
                    adRequestBody.getAllianceListener().onClickIntercept(interceptAdapter);
                }
            }
        }).build();
    }

    public void loadAd() {
        AdLogUtil.Log().d(TAG, "BannerParalle start Load");

        // Reads back its own field, so loadAd does nothing until setCurrentBanner supplies a
        // banner or after destroyAd has cleared it.
        currentBanner = getCurrentBanner();
        if (currentBanner != null) {
            currentBanner.setRequestBody(mAdRequestBody);
            currentBanner.loadAd();
        }
    }

    public BaseBanner getCurrentBanner() {
        return currentBanner;
    }

    public void show(WrapTadView wrapTadView) {
        if (currentBanner != null) {
            AdLogUtil.Log().d(TAG, "BannerParalle  show");
            currentBanner.show(wrapTadView);
        }
    }

    /**
     * Nulling the field makes a second call, such as an error after destroyAd, a no-op instead of
     * a double destroy.
     */
    protected void destroyCurrentBanner() {
        if (currentBanner != null) {
            AdLogUtil.Log().d(TAG, "BannerParalle destroy self");
            currentBanner.destroyAd();
            currentBanner = null;
        }
    }

    /**
     * Both callback targets are cleared before the banner is destroyed, so anything it reports
     * while being torn down goes nowhere.
     */
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");

        parallelCallback = null;
        adRequestBody = null;
        destroyCurrentBanner();
    }

    /**
     * The internal listener never forwards a load itself, so this call is the only path for a load
     * to reach the caller.
     */
    public void notifyAllianceLoad() {
        if (adRequestBody != null) {
            adRequestBody.getAllianceListener().onAllianceLoad();
        }
    }

    public NetWork getNetWork() {
        return netWork;
    }


    /**
     * Replaces the banner without destroying the previous one.
     */
    public void setCurrentBanner(BaseBanner baseBanner) {
        currentBanner = baseBanner;
    }

    @Override
    public String toString() {
        return "BannerParalle{" +
                "netWork=" + netWork +
                ", iadParallel=" + parallelCallback +
                ", TAG='" + TAG + '\'' +
                ", mParentView=" + parentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}
