/*
 * Forms one link of a waterfall chain for entirety ads, mirroring the serial banner chain. Each
 * node holds one entirety and the next node. The internal body built in setRequestBody carries the
 * caller's show time, and its error handler destroys the failed ad and loads nextHandler. Only the
 * last node reports an error to the caller; other events go straight to the caller. Every node
 * needs setCurrentEntirety and setRequestBody before the chain starts. destroyAd recursively tears
 * down all nodes after this one.
 */
package com.zero.mediation.entirety;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;

public class SerialEntirety {
    private String TAG = "BannerSerial";


    /**
     * Null marks the end of the chain, where an error is handed to the caller.
     */
    protected SerialEntirety nextHandler;

    protected String mPlacementId = "";
    protected TAdRequestBody mAdRequestBody;

    private TAdRequestBody adRequestBody;
    protected WrapTadView parentView;
    protected EntiretyAdsize entiretyAdsize;
    private BaseEntirety currentEntirety = null;//一组串行中的当前广告


    /**
     * Only the placement id comes from the network; the ad itself is supplied by
     * setCurrentEntirety.
     */
    public SerialEntirety(NetWork netWork) {
        mPlacementId = netWork.getPmid();
    }

    public SerialEntirety getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(SerialEntirety serialEntirety) {
        this.nextHandler = serialEntirety;
    }

    public void setRequestBody(TAdRequestBody adBody) {
        // adBody must be non-null, because its entirety show time is read for the internal body.
        this.adRequestBody = adBody;

        //包装原生的adRequestBody，失败时交给下一个广告加载
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceError(TAdErrorCode error) {
                // Example with chain A, B: A fails and B.loadAd runs; if B then fails with no next
                // node, the caller receives B's error.
                destroyCurrentEntirety();

                if (nextHandler != null) {
                    AdLogUtil.Log().d(TAG, "load error, next");

                    // If the next node has no entirety, its loadAd does nothing and the request
                    // ends without a reported error.
                    nextHandler.loadAd();
                } else {
                    if (adRequestBody != null) {
                        adRequestBody.getAllianceListener().onAllianceError(error);
                    }
                }

            }

            @Override
            public void onAllianceLoad() {
                // A load goes directly to the caller, since in a chain only one node is loading at
                // any moment.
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
        }).setEntirtyShowTime(adBody.getEntirtyShowTime()).build();
    }

    public void loadAd() {
        AdLogUtil.Log().d(TAG, "AdTanBannerParalle start Load");

        // Reads back its own field, so loadAd is a no-op until an entirety is set or after it was
        // destroyed.
        currentEntirety = getCurrentEntirety();
        if (currentEntirety != null) {
            currentEntirety.setRequestBody(mAdRequestBody);
            currentEntirety.loadAd();
        }
    }

    public BaseEntirety getCurrentEntirety() {
        return currentEntirety;
    }

    public void show(WrapTadView wrapTadView) {
        if (currentEntirety != null) {
            AdLogUtil.Log().d(TAG, "AdTanBannerParalle  show");
            currentEntirety.show(wrapTadView);
        }
    }

    /**
     * Nulling the field keeps a second destroy from reaching the same entirety.
     */
    protected void destroyCurrentEntirety() {
        if (currentEntirety != null) {
            AdLogUtil.Log().d(TAG, "AdTanBannerParalle destroy self");
            currentEntirety.destroyAd();
            currentEntirety = null;
        }
    }

    /**
     * Only records the view; showing still needs show with a view.
     */
    public void bindView(WrapTadView view) {
        parentView = view;
    }

    /**
     * Recurses down the chain before destroying its own ad, so entireties are destroyed from the
     * last node back to this one.
     */
    public void destroyAd() {
        adRequestBody = null;

        if (nextHandler != null) {
            AdLogUtil.Log().d(TAG, TAG + " destroy");

            nextHandler.destroyAd();
            nextHandler = null;
        }
        destroyCurrentEntirety();
    }

    /**
     * Replaces the ad without destroying the previous one.
     */
    public void setCurrentEntirety(BaseEntirety currentEntirety) {
        this.currentEntirety = currentEntirety;
    }

    /**
     * Includes nextHandler, so the output recursively contains every later node.
     */
    @Override
    public String toString() {
        return "EntiretySerial{" +
                "TAG='" + TAG + '\'' +
                ", nextHandler=" + nextHandler +
                ", mParentView=" + parentView +
                ", mPlacementId='" + mPlacementId + '\'' +
                ", mAdRequestBody=" + mAdRequestBody +
                ", entiretyAdsize=" + entiretyAdsize +
                ", adRequestBody=" + adRequestBody +
                '}';
    }
}
