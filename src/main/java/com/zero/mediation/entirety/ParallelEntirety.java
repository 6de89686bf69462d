/*
 * Runs one entirety ad as a member of a parallel group, with the same event filtering as the
 * parallel banner wrapper. The internal body built in setRequestBody also copies the caller's
 * entirety show time. A load goes to the ParallelAdListener by placement id. An error destroys the
 * ad and reaches the caller only once paralleAdSizeOut returns true; show, click, close and
 * intercept pass through. loadAd uses the entirety without a null check, so setCurrentEntirety and
 * setRequestBody must come first, and loadAd must not follow destroyAd.
 */
package com.zero.mediation.entirety;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.parallel.ParallelAdListener;

public class ParallelEntirety {
    private String TAG = "BannerParalle";
    protected WrapTadView parentView;
    /**
     * The network config is kept for getNetWork so a coordinator can map this member back to its
     * network.
     */
    private final NetWork netWork;
    private ParallelAdListener parallelCallback;
    protected String mPlacementId = "";//当前广告的platform
    private BaseEntirety currentEntirety = null;//一组并发中的当前广告

    protected TAdRequestBody mAdRequestBody;//使用包装后的广告body

    private TAdRequestBody adRequestBody;//外部传入的广告body


    public ParallelEntirety(NetWork netWork, ParallelAdListener parallelAdListener) {
        mPlacementId = netWork.getPmid();
        this.netWork = netWork;
        this.parallelCallback = parallelAdListener;
    }

    // 设置请求广告的Body
    public void setRequestBody(TAdRequestBody adBody) {
        // adBody must be non-null, because its show time is read while building the internal body.
        this.adRequestBody = adBody;

        //包装原生的adRequestBody，实现同级广告的事件分发
        mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceLoad() {
                if (parallelCallback != null) {//同级广告其中之一加载成功
                    AdLogUtil.Log().d(TAG, "Ad load success,plaformId is " + mPlacementId);
                    // The caller is not told here; the coordinator chooses which member's load to
                    // announce through notifyAllianceLoad.
                    parallelCallback.paralleAdBeLoad(mPlacementId);
                }
            }

            @Override
            public void onAllianceError(TAdErrorCode error) {
                // The failed ad is released before deciding whether to report, so it never lingers
                // either way.
                destroyCurrentEntirety();

                if (parallelCallback != null) {//同级广告其中之一加载失败
                    // The caller sees the error only after the coordinator reports that the
                    // group's error count is exhausted. Until then the failure is only logged
                    // while other members keep loading.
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
                // Pass-through events are gated on adRequestBody, so nothing reaches the caller
                // after destroyAd.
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

        // Reads back its own field; with no entirety set, the next line throws
        // NullPointerException.
        currentEntirety = getCurrentEntirety();
        currentEntirety.setRequestBody(mAdRequestBody);
        currentEntirety.loadAd();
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
     * Nulling the field makes repeated destroys, and errors arriving after destroyAd, harmless
     * no-ops.
     */
    protected void destroyCurrentEntirety() {
        if (currentEntirety != null) {
            AdLogUtil.Log().d(TAG, "AdTanBannerParalle destroy self");
            currentEntirety.destroyAd();
            currentEntirety = null;
        }
    }

    /**
     * Only stores the view; it does not show the entirety.
     */
    public void bindView(WrapTadView view) {
        parentView = view;
    }

    /**
     * Both listener targets are cleared before the ad is destroyed, so callbacks raised during
     * teardown are dropped.
     */
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, TAG + " destroyAd");

        parallelCallback = null;
        adRequestBody = null;

        destroyCurrentEntirety();
    }

    /**
     * This is the only path by which a load reaches the caller, because the internal listener
     * reports loads only to the coordinator.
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
     * Replaces the ad without destroying the previous one.
     */
    public void setCurrentEntirety(BaseEntirety currentEntirety) {
        this.currentEntirety = currentEntirety;
    }

    @Override
    public String toString() {
        return "EntiretyParalle{" +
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
