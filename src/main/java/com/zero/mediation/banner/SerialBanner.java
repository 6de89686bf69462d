/*
 * Forms one link of a waterfall chain: each node holds one banner and a reference to the next
 * node. The internal listener built in setRequestBody destroys a failed banner and starts loadAd
 * on nextHandler, so failures walk down the chain. Only the last node's error reaches the caller;
 * load, show, click, close and intercept go straight to the caller. Every node needs its banner
 * and setRequestBody before the chain starts, because later nodes are loaded from inside an error
 * callback. destroyAd tears down the whole rest of the chain.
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

public class SerialBanner {
    private String TAG = "BannerSerial";

    /**
     * Null marks the end of the chain, where an error is passed to the caller.
     */
    protected SerialBanner nextHandler;

    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;

    private TAdRequestBody adRequestBody;
    private BaseBanner currentBanner = null;

    /**
     * Only the placement id is taken from the network; the banner itself arrives through
     * setCurrentBanner.
     */
    public SerialBanner(NetWork netWork) {
        mPlacementId = netWork.getPmid();
    }

    public SerialBanner getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(SerialBanner serialBanner) {
        this.nextHandler = serialBanner;
    }

    public void setRequestBody(TAdRequestBody adBody) {
        this.adRequestBody = adBody;

        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceError(TAdErrorCode error) {
                // Example with chain A, B, C: A fails and loads B, B fails and loads C, C fails
                // with no next node and the caller receives C's error.
                destroyCurrentBanner();

                if (nextHandler != null) {
                    AdLogUtil.Log().d(TAG, "load error, next");

                    // If the next node has no banner, its loadAd does nothing and no error is
                    // reported for this request.
                    nextHandler.loadAd();
                } else {
                    if (adRequestBody != null) {
                        adRequestBody.getAllianceListener().onAllianceError(error);
                    }
                }

            }

            @Override
            public void onAllianceLoad() {
                // Unlike the parallel wrapper, a load goes directly to the caller, since only one
                // node in the chain is loading at a time.
                if (adRequestBody != null) {
                    adRequestBody.getAllianceListener().onAllianceLoad();
                }
            }

            @Override
            public void onShow() {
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
        AdLogUtil.Log().d(TAG, "BannerSerial start Load");

        // Reads back its own field, so loadAd is a no-op when no banner was set or after it was
        // destroyed.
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
            AdLogUtil.Log().d(TAG, "BannerSerial  show");
            currentBanner.show(wrapTadView);
        }
    }

    /**
     * Nulling the field keeps a repeated destroy from calling destroyAd twice on the same banner.
     */
    protected void destroyCurrentBanner() {
        if (currentBanner != null) {
            AdLogUtil.Log().d(TAG, "BannerSerial destroy self");
            currentBanner.destroyAd();
            currentBanner = null;
        }
    }

    /**
     * Clears the caller's body first, then recurses down the chain before destroying its own
     * banner. Banners are therefore destroyed from the last node back to this one.
     */
    public void destroyAd() {
        adRequestBody = null;

        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");

            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroyCurrentBanner();
    }

    /**
     * Replaces the banner without destroying the previous one.
     */
    public void setCurrentBanner(BaseBanner banner) {
        currentBanner = banner;
    }

    /**
     * Includes nextHandler, so the string recursively contains the entire rest of the chain.
     */
    @Override
    public String toString() {
        return "BannerSerial{" +
                ", TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", adRequestBody=" + adRequestBody +
                ", mBanner=" + currentBanner +
                '}';
    }
}
