/*
 * Serves an interstitial ad from the SDK's own inventory. isPlatformItem stores the AdItem and
 * claims it when its source is AD_SELF. loadAd then either takes the HTML markup as is or
 * downloads the image, registers a broadcast receiver keyed by the ad id, and reports loaded
 * together with an impression event. show launches TAdActivity with the item and placement, and
 * the broadcasts sent back are turned into show, click, close and error callbacks. The setters and
 * isPlatformItem must run before loadAd, and destroy unregisters the receiver and clears all
 * state.
 */
package com.zero.iad.core.platform.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.constants.NotificationActions;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.InterstitialPlatform;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;

import java.lang.ref.WeakReference;

/**
 * One instance handles one AdItem at a time; the receiver field doubles as the loaded flag that
 * show and isLoaded check.
 */
public class SelfInterstitialAd extends BasePlatformAd implements
        InterstitialPlatform, InterceptListenerHolder {
    /**
     * Used to start TAdActivity and to open the landing page on click; destroy sets it to null,
     * after which both do nothing.
     */
    private Context mContext;
    private InterceptListener interceptListener = null;
    private BaseAdListener adListener;
    private String placementId;
    private AdItem adItem;
    /**
     * Non-null from a successful load until close, error or destroy; registration happens only
     * while it is null, so the same instance is never registered twice.
     */
    private InterstitialReceiver receiver;

    public SelfInterstitialAd(AdRequestOwner adRequestOwner) {
        super(adRequestOwner);
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isAvailable() {
        // Always true; whether an item fits is decided by isPlatformItem instead.
        return true;
    }

    /**
     * Called by the receiver on a click broadcast; exceptions are printed and swallowed so that
     * onAdClicked is still delivered afterwards.
     */
    private void handleClick() {
        try {
            if (mContext != null) {
                openLanding(mContext, adItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLanding(final Context context, AdItem adItem) {
        // A missing item or context, for example after destroy, opens nothing.
        if (adItem == null || context == null) {
            return;
        }
        // A deeplink takes priority and is opened with the landing URL passed along too; the
        // landing URL alone is used only when the deeplink is empty, and nothing opens when both
        // are empty.
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, interceptListener, adItem.getWebview(), adItem, 2);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), interceptListener, adItem.getWebview(), adItem, 2);
        }
    }

    @Override
    public void loadAd() {
        // Every path ends in either notifyLoaded or onAdFailed on the listener, when one is set.
        if (adItem != null) {
            AdEventTracker.trackEvent("self", placementId, "LoadAd", "interstitial");
            Logger.getInstance().d("AdInterstitialGemini", "自有 插屏开始加载");
            // An HTML creative needs no download, so it counts as loaded at once with render value
            // 2.
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty
                    (adItem.getAdm())) {
                if (receiver == null) {
                    receiver = new InterstitialReceiver
                            (this,
                                    adListener);
                    registerInterstitialReceiver();
                }
                Logger.getInstance().d("AdInterstitialGemini", "自有插屏 h5展示，url:" +
                        adItem.getAdm());
                notifyLoaded(2);
            } else {
                // An image creative counts as loaded only after the download produces a drawable,
                // and then reports render value 1.
                if (!TextUtils.isEmpty(adItem.getIurl())) {
                    Logger.getInstance().d("AdInterstitialGemini", "自有插屏 广告图片展示，url:" +
                            adItem.getIurl());
                    new ImageRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                            // destroy() clears the item; a late image then registers nothing
                            if (adItem == null) {
                                return;
                            }
                            // A response without a drawable fails with the response status code
                            // and the image URL in the message.
                            if (drawable != null) {
                                if (receiver == null) {
                                    receiver = new InterstitialReceiver(SelfInterstitialAd.this, adListener);
                                    registerInterstitialReceiver();
                                }
                                Logger.getInstance().d("AdInterstitialGemini", "自有插屏,广告图片下载成功");
                                notifyLoaded(1);
                            } else {
                                Logger.getInstance().e("AdInterstitialGemini", "自有插屏,广告图片下载成功，但drawable为空");
                                if (adListener != null) {
                                    adListener.onAdFailed(new TAdError(statusCode, "image not decoded: " + adItem.getIurl()));
                                }
                            }
                        }

                        @Override
                        protected void onError(TAdError error) {
                            Logger.getInstance().e("AdInterstitialGemini", "自有插屏 广告图片下载失败，" + error.toString());
                            if (adListener != null) {
                                adListener.onAdFailed(error);
                            }
                        }
                    }).setUrl(adItem.getIurl()).netRequestPreExecute();
                } else {
                    // Neither markup nor an image URL means nothing can be displayed, so the load
                    // fails with INVALID_URL.
                    Logger.getInstance().e("AdInterstitialGemini", "自有插屏 无对应广告显示");
                    if (adListener != null) {
                        adListener.onAdFailed(TAdError.INVALID_URL);
                    }
                }
            }
        } else {
            Logger.getInstance().e("AdInterstitialGemini", "自有 插屏开始加载失败，AdItem为空");
            if (adListener != null) {
                adListener.onAdFailed(TAdError.UNKNOWN_ERROR);
            }
        }
    }

    private void notifyLoaded(int render) {
        // Guards against destroy having run between the load starting and an image callback
        // arriving.
        if (adItem == null) {
            Logger.getInstance().w("AdInterstitialGemini", "mAdItem为空");
            return;
        }
        // The Loaded event and the impression are recorded only when a listener is set, so a load
        // without a listener is not counted.
        if (adListener != null) {
            AdEventTracker.trackEvent("self", placementId, "Loaded", "interstitial");
            adListener.onAdLoaded();
            trackImpression(render);
        }
    }

    @Override
    public void show() {
        Logger.getInstance().d("AdInterstitialGemini", "自有 插屏 显示");
        // Requires a completed load (receiver set), an item and a context; otherwise the call is
        // logged and ignored without any callback.
        if (receiver == null || adItem == null || mContext == null) {
            Logger.getInstance().e("AdInterstitialGemini", "自有 插屏 显示参数异常");
            return;
        }
        Intent intent = new Intent(mContext, TAdActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("aditem", adItem);
        intent.putExtra("placementId", placementId);
        mContext.startActivity(intent);
    }


    @Override
    public boolean isLoaded() {
        // Becomes false again once a close or error broadcast or destroy clears the receiver, so a
        // shown ad must be loaded again.
        return receiver != null && adItem != null;
    }

    @Override
    public boolean isPlatformItem(AdItem adItem) {
        // The item is stored before the check, so even an item from another source replaces the
        // current one.
        this.adItem = adItem;
        if (adItem != null) {
            switch (adItem.getAdSource()) {
                case AD_SELF:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Static and holding only weak references, so the app-wide registration keeps neither the ad
     * nor its listener alive; if the ad has been collected, broadcasts are only logged.
     */
    private static class InterstitialReceiver extends
            BroadcastReceiver {
        private WeakReference<SelfInterstitialAd> adRef;
        private WeakReference<BaseAdListener> listenerRef;

        InterstitialReceiver(SelfInterstitialAd adLoader, BaseAdListener listener) {
            this.adRef = new WeakReference<>(adLoader);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            SelfInterstitialAd adLoader = adRef.get();
            if (adLoader != null) {
                Logger.getInstance().d("AdInterstitialGemini", "自有插屏操作，action:" + action);
                // Matched by prefix because registered actions carry an underscore and the ad id
                // as a suffix.
                if (action.startsWith(NotificationActions.RECEIVER_ACTION_INTERSTITIALAD)) {
                    // "ad_clicked" == 0 means a click, anything else means the ad was closed
                    if (intent.getIntExtra("ad_clicked", 1) == 0) {
                        Logger.getInstance().d("AdInterstitialGemini", "自有插屏点击");
                        AdEventTracker.trackEvent("self", adRef.get().placementId, "Click", "interstitial");
                        if (adRef.get() != null) {
                            adRef.get().handleClick();
                        }
                        if (listenerRef.get() != null) {
                            listenerRef.get().onAdClicked();
                        }
                    } else {
                        Logger.getInstance().d("AdInterstitialGemini", "自有插屏关闭");
                        if (listenerRef.get() != null) {
                            AdEventTracker.trackEvent("self", adRef.get().placementId, "Closed", "interstitial");
                            listenerRef.get().onAdClosed();
                        }
                        // Closing ends the ad's life cycle: the receiver is unregistered and
                        // cleared, so isLoaded turns false.
                        adLoader.unregisterInterstitialReceiver();
                        adLoader.receiver = null;
                    }
                } else if (action.startsWith(NotificationActions.RECEIVER_INTERSAD_SHOW)) {
                    Logger.getInstance().d("AdInterstitialGemini", "自有插屏显示");
                    if (listenerRef.get() != null) {
                        AdEventTracker.trackEvent("self", adRef.get().placementId, "Show", "interstitial");
                        listenerRef.get().onAdShow();
                    }
                } else if (action.startsWith(NotificationActions.RECEIVER_INTERSAD_ERROR)) {
                    Logger.getInstance().d("AdInterstitialGemini", "自有插屏操作错误");
                    if (listenerRef.get() != null) {
                        // The reason string comes from the broadcast's "reason" extra; as with
                        // close, the receiver is then released.
                        listenerRef.get().onAdFailed(new TAdError(-101, intent.getStringExtra("reason")));
                    }
                    adLoader.unregisterInterstitialReceiver();
                    adLoader.receiver = null;
                }
            } else {
                Logger.getInstance().w("AdInterstitialGemini", "自有插屏操作，对象被销毁，action:" + action);
            }
        }
    }


    /**
     * Joins the URL of every impression tracker in list order with no separator; the result is an
     * empty string when the item or list is missing or empty.
     */
    private String buildTrackUrls() {
        StringBuilder sb = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean bean : adItem.getImptrackers()) {
                sb.append(bean.getUrl());
            }
        }
        return sb.toString();
    }

    /**
     * Reached only through notifyLoaded, which has already checked that adItem is non-null, so
     * reading the cache count here is safe from null.
     */
    private void trackImpression(int render) {
        Analytics.getInstance(10300004)
                .track("imp", new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 2)
                        .putInt("render", render)
                        .putString("cache_num", adItem.getCacheNum())
                        .putString("rid", "")
                        .putString("track_url", buildTrackUrls())
                        .putInt("rts", -1), 10300004);
    }

    @Override
    public void destroy() {
        // Unregisters first, while the receiver is still referenced, and only then drops the item,
        // context and listeners.
        unregisterInterstitialReceiver();
        // Clearing the item also makes a late image callback return early instead of registering a
        // receiver.
        adItem = null;
        mContext = null;
        adListener = null;
        interceptListener = null;
        Logger.getInstance().d("AdInterstitialGemini", "自有插屏 destroy");

    }

    // Listens for this ad's click/close, show and error broadcasts
    private void registerInterstitialReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action gets "_" plus the ad id; for ad id 42 the filter holds the three actions
        // ending in "_42", so broadcasts meant for other ads are not received.
        intentFilter.addAction(NotificationActions.RECEIVER_ACTION_INTERSTITIALAD + "_" + adItem.getAdId());
        intentFilter.addAction(NotificationActions.RECEIVER_INTERSAD_SHOW + "_" + adItem.getAdId());
        intentFilter.addAction(NotificationActions.RECEIVER_INTERSAD_ERROR + "_" + adItem.getAdId());
        // On TIRAMISU and later the receiver is registered as not exported, so only broadcasts
        // sent from inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getContext().registerReceiver(receiver, intentFilter);
        }
        Logger.getInstance().d("AdInterstitialGemini", "registerInterstitialAdReceiver");
    }

    private void unregisterInterstitialReceiver() {
        // The null check lets destroy run after a close or error has already unregistered,
        // avoiding a second unregister of the same receiver, which Android rejects.
        if (receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
