/*
 * Wraps the Facebook Audience Network AdView as a banner in the common ad framework. loadAd first
 * checks that the Facebook app is installed. createAdView then builds an AdView sized from
 * sizeCode and attaches a listener that turns SDK callbacks into alliance tracking calls and
 * AllianceListener events. The view stays hidden until show attaches it to a WrapTadView and makes
 * it visible. The base-class timer started at load is stopped by the first callback. If the timer
 * fires first, onTimeOut records a timeout and destroyAd tears the view down, detaching its
 * listener so later callbacks are dropped.
 */
package com.zero.fblibrary.excuter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.utils.PackageUtil;
import com.zero.common.widget.WrapTadView;

import java.lang.ref.WeakReference;

public class FanBanner extends BaseBanner {

    private AdView adView;
    /**
     * Size selector from the caller. createAdView maps 0 to the 50-high banner, 1 and 3 to the
     * 90-high banner, and 2 to the 250-high rectangle.
     */
    private int sizeCode;
    private AdSize adSize;

    public FanBanner(Context context, String alliance, String mPlacementId, int sizeCode) {
        this(context, alliance, mPlacementId, sizeCode, null);
    }

    public FanBanner(Context context, String alliance, String mPlacementId, int sizeCode, TrackInfor trackInfor) {
        super(context, alliance, mPlacementId, trackInfor);
        this.mPlacementId = mPlacementId ;
        // The context is kept only through a weak reference, so this banner does not keep it from
        // being collected.
        mContext = new WeakReference<>(context);
        this.sizeCode = sizeCode;
        AdLogUtil.Log().d("FanBanner" , "placemen id:=" + mPlacementId + ",bannerSize:=" + sizeCode);
    }

    @Override
    public void loadAd() {
        // If the context is already gone, the install check is skipped, and createAdView below
        // returns without building a view.
        if (mContext!=null && mContext.get()!=null && !PackageUtil.checkExistFB(mContext.get())){//  如果不存在 fb
            AdLogUtil.Log().e("FanBanner" , "not exist fb application");
            // A missing Facebook app ends the load here with NO_FB. No timer is started, so no
            // timeout follows.
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener()!=null)
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NO_FB);
            return;
        }
        createAdView();

        if (adView != null) {
            AdLogUtil.Log().d("FanBanner" , "fan banner start load ad");
            AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Banner", "LoadAd");
            // Kept hidden so a loaded ad does not appear before show places it in a wrapper and
            // makes it visible.
            adView.setVisibility(View.GONE);
            allianceStart();
            // startTime is the base for the load durations reported from the callbacks and from
            // onTimeOut.
            startTime = System.currentTimeMillis();
            adView.loadAd();
            // The timer races the listener: a callback stops it, and otherwise onTimeOut ends the
            // load.
            startTimer();
        }
    }

    private void createAdView(){
        if (mContext == null || mContext.get() == null)
            return;
        // For example, sizeCode 3 falls through to the case 1 branch and gets BANNER_HEIGHT_90.
        switch (sizeCode){
            case 2:{
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            }
            case 3:
            case 1:{
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            }
            case 0:{
                adSize= AdSize.BANNER_HEIGHT_50;
                break;
            }
        }
        // Built on the application context rather than on the weakly held context itself.
        adView   = new AdView(mContext.get().getApplicationContext(),mPlacementId,adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // isLoaded lets only the first result per load reach the listener. A later onError
                // is only tracked, with a zero duration. destroyAd resets the flag for the next
                // load.
                if (!isLoaded){
                    isLoaded = true;
                    allianceLoad(System.currentTimeMillis()-startTime , error.getErrorCode() , error.getErrorMessage());
                    AdLogUtil.Log().e("FanBanner" , "banner is error, error code is " + error.getErrorCode() +
                            ", error msg is " + error.getErrorMessage());
                    if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null){
                        mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(error.getErrorCode(),error.getErrorMessage()));
                    }
                }else {
                    allianceLoad(0 , error.getErrorCode() , error.getErrorMessage());
                    AdLogUtil.Log().e("FanBanner" , "banner have been Loaded, but Loaded again ");
                }
                // Runs in both branches, so any result ends the timeout race.
                stopTimer();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A repeated onAdLoaded on the same view is tracked as a zero-duration load plus a
                // show, without notifying the listener again.
                if (!isLoaded){
                    isLoaded = true;
                    AdLogUtil.Log().d("FanBanner", "banner is Loaded");
                    AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Banner", "Loaded");
                    allianceLoad(System.currentTimeMillis() - startTime , defultCode , defultMsg);
                    if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null){
                        AdLogUtil.Log().d("FanBanner" , "adView load with listener ");
                        mAdRequestBody.getAllianceListener().onAllianceLoad();
                    }else {
                        AdLogUtil.Log().d("FanBanner" , "adView show");
                    }
                }else {
                    allianceLoad(0 , defultCode , defultMsg);
                    allianceShow();
                    AdLogUtil.Log().e("FanBanner" , "banner have been Loaded, but Loaded again ");
                }
                stopTimer();
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdLogUtil.Log().d("FanBanner" , "banner is click");
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Banner", "Click");
                allianceOnclick();
                if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null){
                    mAdRequestBody.getAllianceListener().onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Banner", "Impression");
            }
        });
    }

    @Override
    public void show(WrapTadView wrapTadView) {
        if (adView!=null){
            // The view is handed to the wrapper before it is made visible.
            wrapTadView.onAddView(adView);
            adView.setVisibility(View.VISIBLE);
            AdLogUtil.Log().d("FanBanner" , "adView is show ");
            AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Banner", "Show");
            allianceShow();
            if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null){
                mAdRequestBody.getAllianceListener().onShow();
            }else {
                AdLogUtil.Log().d("FanBanner" , "adView is destroy before show ");
            }
        }else {
            AdLogUtil.Log().d("FanBanner" , "adView is null ");
        }
    }

    @Override
    public boolean isExpired() {
        if (adView!=null){
            // Expired when the SDK has invalidated the ad or when the base-class expiry rule says
            // so.
            return adView.isAdInvalidated() || super.isExpired();
        }else {
            return super.isExpired();
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Cleared so that the first callback of the next load is reported to the listener again.
        isLoaded = false;
        if (adView!=null){
            ViewParent viewParent = adView.getParent();
            // Detached from its parent first, so no layout keeps holding the destroyed view.
            if (viewParent != null && (viewParent instanceof ViewGroup)){
                ((ViewGroup)viewParent).removeView(adView);
            }
            // The listener is removed before destroy, so callbacks arriving afterwards reach
            // nothing.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
            AdLogUtil.Log().d("FanBanner" , "fan banner destroy");
        }
    }

    @Override
    public void onTimeOut() {
        super.onTimeOut();
        // Tracks the elapsed time since loadAd with the network-timeout code. It then destroys the
        // view, which also cuts off any late callback.
        allianceLoad(System.currentTimeMillis() - startTime , TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() , "timeout");
        destroyAd();
    }
}
