/*
 * Serves a batch of self-sourced native ad items from setAdItems to a listener and then tracks
 * their impressions and clicks. loadAd drops items whose title or data fail MediaControl's
 * sensitive check, converts the rest to TAdNativeInfo, and either delivers them at once or after
 * caching their main and icon images, as the flag bits choose. registerView looks up the matching
 * AdItem by cId, reports impressions and attaches click and touch listeners, keeping the views in
 * viewMap so unregisterView and destroy can detach them. The touch listener stores the press
 * position that the click handler and click report read afterwards.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.tracker.Analytics;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.ImageCacheUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeFeedAd extends BasePlatformAd implements NativePlatform, InterceptListenerHolder {
    /**
     * Time in ms of the last click that got through openLanding and tracking; it starts at 0, so
     * the first click is never throttled.
     */
    private long lastClickTime;
    private List<AdItem> adItems;
    private BaseAdListener adListener;
    private InterceptListener interactionListener;
    /**
     * Click views registered per native info, kept so their listeners can be removed later;
     * emptied by unregisterView() and destroy.
     */
    private Map<TAdNativeInfo, List<View>> viewMap = new HashMap<>();

    /**
     * Bit set read by hasFlag: bit 1 turns on image caching before delivery, bit 2 switches
     * caching from one batch to one request per item.
     */
    private int mFlags;
    private String placementId;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN on any registered view; they stay -1
     * until the first touch and are sent, cast to int, with click reports.
     */
    private float clickX = -1, clickY = -1;

    public NativeFeedAd(AdRequestOwner owner) {
        super(owner);
        // Value 1 enables caching with bit 2 off, so by default loadAd caches every image in one
        // batch and then calls onAdLoaded once.
        setFlags(1);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void loadAd() {
        // A null or empty list only logs and returns; the listener gets no callback in this case.
        if (adItems == null || adItems.size() <= 0) {
            Logger.getInstance().e("AdNativeFeedGemini", "自有NativeGroup开始加载失败，adItems为空或者大小为0");
            return;
        }
        // 移除敏感词
        removeBlockedItems(adItems);
        Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup开始加载成功，关键字屏蔽后条数：" + adItems.size());
        if (adItems.size() > 0) {
            List<TAdNativeInfo> nativeInfoList = AdUtils.toNativeInfoList(adItems);
            // With mFlags 1 or 3 images are cached first; with 0 or 2 the list goes straight to
            // the listener without fetching images.
            if (hasFlag(1)) {
                Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup设置为缓存图片");
                cacheImages(nativeInfoList);
            } else {
                Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup设置为不缓存图片，直接返回广告信息");
                adListener.onAdLoaded(nativeInfoList);
            }

        } else {
            // When every item is blocked the listener is not told; only a log line is written.
            Logger.getInstance().e("AdNativeFeedGemini", "自有NativeGroup开始加载失败，所有都被关键字屏蔽");
        }
    }

    /**
     * Matches are gathered first and removed afterwards with removeAll, because removing from the
     * list inside the for-each loop would throw ConcurrentModificationException.
     */
    private void removeBlockedItems(List<AdItem> items) {
        if (items != null && items.size() > 0) {
            List<AdItem> removeList = new ArrayList<>();
            for (AdItem item : items) {
                if (MediaControl.isSensitive(item.getTitle()) || MediaControl.isSensitive(item.getData())) {
                    removeList.add(item);
                }
            }
            if (removeList.size() > 0) {
                items.removeAll(removeList);
            }
            removeList.clear();
        }
    }

    private void cacheImages(final List<TAdNativeInfo> nativeInfos) {
        if (nativeInfos == null || nativeInfos.size() <= 0) {
            Logger.getInstance().e("AdNativeFeedGemini", "自有 nativeGroup 无缓存图片对象");
            return;
        }
        // Per-item path: each info is cached by its own request and delivered through
        // onNativeInfoLoaded as soon as it finishes, so for three items the listener may see up to
        // three callbacks, a mix of successes and onAdFailed calls.
        if (hasFlag(2)) {
            Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup设置为逐个缓存图片");
            for (final TAdNativeInfo nativeInfo : nativeInfos) {
                ImageCacheUtils.cacheImages(placementId, 7, collectImages(nativeInfo), new ImageCacheUtils.ImageCacheCallback() {
                    @Override
                    public void onCacheSuccess() {
                        Logger.getInstance().d("AdNativeFeedGemini", "自有 nativeGroup 图片逐个缓存完成，" + nativeInfo.getImage());
                        // Once cached, the main image's drawable is dropped and the image marked
                        // as cached, before the listener sees the info.
                        releaseImage(nativeInfo);
                        if (adListener != null) {
                            adListener.onNativeInfoLoaded(nativeInfo);
                        }
                    }

                    @Override
                    public void onCacheFailed(TAdError errorCode) {
                        Logger.getInstance().d("AdNativeFeedGemini", "自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);
                        if (adListener != null) {
                            adListener.onAdFailed(errorCode);
                        }
                    }
                });
            }
        } else {
            Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup设置为全部缓存图片");
            // Batch path: one request covers two images per info, so three infos give six images,
            // followed by a single onAdLoaded or onAdFailed for the whole list.
            ImageCacheUtils.cacheImages(placementId, 7, collectAllImages(nativeInfos), new ImageCacheUtils.ImageCacheCallback() {
                @Override
                public void onCacheSuccess() {
                    Logger.getInstance().d("AdNativeFeedGemini", "自有 nativeGroup 图片缓存完成");
                    for (TAdNativeInfo nativeInfo : nativeInfos) {
                        releaseImage(nativeInfo);
                    }
                    if (adListener != null) {
                        adListener.onAdLoaded(nativeInfos);
                    }
                }

                @Override
                public void onCacheFailed(TAdError errorCode) {
                    Logger.getInstance().d("AdNativeFeedGemini", "自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);
                    if (adListener != null) {
                        adListener.onAdFailed(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Adds the main image then the icon for each info, whatever the getters return, so the result
     * is always twice the input size.
     */
    private List<TAdNativeInfo.Image> collectAllImages(List<TAdNativeInfo> nativeInfoList) {
        List<TAdNativeInfo.Image> images = new ArrayList<>();
        for (TAdNativeInfo nativeInfo : nativeInfoList) {
            images.add(nativeInfo.getImage());
            images.add(nativeInfo.getIconImage());
        }
        return images;
    }

    /**
     * Single-item form of collectAllImages, always returning two entries: main image, then icon.
     */
    private List<TAdNativeInfo.Image> collectImages(TAdNativeInfo nativeInfo) {
        List<TAdNativeInfo.Image> images = new ArrayList<>();
        images.add(nativeInfo.getImage());
        images.add(nativeInfo.getIconImage());
        return images;
    }


    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    @Override
    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // The listener is cleared before the items, so a registerView made after destroy finds no
        // AdItem and also reports no failure.
        if (adListener != null)
            adListener = null;
        unregisterView();
        if (this.adItems != null) {
            this.adItems.clear();
            this.adItems = null;
        }
        this.interactionListener = null;
        this.viewMap.clear();
        Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup destroy");
    }

    /**
     * Matches by cId and returns the first AdItem with equal cId; it returns null for a null info,
     * an empty or null adItems, an empty cId, or no match.
     */
    private AdItem findAdItem(TAdNativeInfo nativeInfo) {
        if (nativeInfo != null) {
            String cId = nativeInfo.getcId();
            if (!(adItems == null || adItems.isEmpty() || TextUtils.isEmpty(cId))) {
                for (AdItem adItem : adItems) {
                    if (adItem != null && cId.equals(adItem.getcId())) {
                        return adItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void registerView(View bindView, List<View> clickViews, TAdNativeInfo nativeInfo) {
        // Impressions are reported on each call, so registering the same info twice reports it
        // twice; with no matching item only REGISTER_VIEW_ERROR is sent.
        AdItem adItem = findAdItem(nativeInfo);
        if (adItem != null) {
            if (adItem.getImptrackers() != null) {
                StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
            }
            // The analytics impression uses -1 for render and this item's cache number, while its
            // track_url lists trackers from all items.
            reportImpression(-1, adItem.getCacheNum());
            //注册clickView
            if (clickViews != null) {
                // A later call for the same info replaces the stored list, so only the newest
                // views are detached by unregisterView. With null clickViews the impression is
                // still reported but nothing is made clickable.
                viewMap.put(nativeInfo, clickViews);
                for (View v : clickViews) {
                    v.setOnClickListener(new ClickListener(adItem));
                    v.setOnTouchListener(new TouchListener());
                }
            }
        } else {
            if (adListener != null) {
                adListener.onAdFailed(TAdError.REGISTER_VIEW_ERROR);
            }
        }
    }

    /**
     * Detaches click and touch listeners from every registered view; destroy relies on it to
     * release the views.
     */
    public void unregisterView() {
        for (Map.Entry<TAdNativeInfo, List<View>> entry : viewMap.entrySet()) {
            List<View> viewList = entry.getValue();
            if (viewList != null) {
                for (View v : viewList) {
                    v.setOnClickListener(null);
                    v.setOnTouchListener(null);
                }
            }
        }
        viewMap.clear();
        Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup 反注册");
    }

    @Override
    public void unregisterView(TAdNativeInfo nativeInfo) {
        // The entry is removed only when its view list is non-empty; an entry holding an empty
        // list stays in viewMap until unregisterView() or destroy.
        if (viewMap.containsKey(nativeInfo)) {
            List<View> clickViews = viewMap.get(nativeInfo);
            if (clickViews != null && clickViews.size() > 0) {
                for (View v : clickViews) {
                    v.setOnClickListener(null);
                    v.setOnTouchListener(null);
                }
                viewMap.remove(nativeInfo);
                Logger.getInstance().d("AdNativeFeedGemini", "自有NativeGroup 反注册单个View");
            }
        }
    }

    @Override
    public void setInterceptListener(InterceptListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Appends the URL of every impression tracker of every remaining item, in list order and with
     * no separator.
     */
    private String buildImpTrackUrls() {
        StringBuilder builder = new StringBuilder();
        if (adItems != null && adItems.size() > 0) {
            for (AdItem adItem : adItems) {
                if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
                    for (ImptrackersBean bean : adItem.getImptrackers()) {
                        builder.append(bean.getUrl());
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Same as buildImpTrackUrls but over each item's click URL list.
     */
    private String buildClickTrackUrls() {
        StringBuilder builder = new StringBuilder();
        if (adItems != null && adItems.size() > 0) {
            for (AdItem adItem : adItems) {
                if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
                    for (ClickUrlBean bean : adItem.getClkUrlsList()) {
                        builder.append(bean.getUrl());
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Sends an impression event whose rid is empty and rts is -1; render and cache_num come from
     * the caller.
     */
    private void reportImpression(int render, String cache_num) {
        Analytics.getInstance(10300004)
                .track("imp", new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 7)
                        .putInt("render", render)
                        .putString("cache_num", cache_num)
                        .putString("rid", "")
                        .putString("track_url", buildImpTrackUrls())
                        .putInt("rts", -1), 10300004);
    }

    /**
     * Reads clickX and clickY from the last touch, so clicks with no preceding ACTION_DOWN report
     * -1; screen is sent as width*height, such as 1080*2340.
     */
    private void reportClick() {
        Analytics.getInstance(10300005)
                .track("click", new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 7)
                        .putInt("x", (int) clickX)
                        .putInt("y", (int) clickY)
                        .putString("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
                        .putString("dpi", ScreenUtils.getDensityDpi() + "")
                        .putString("rid", "")
                        .putString("track_url", buildClickTrackUrls())
                        .putInt("rts", -1), 10300005);
    }

    private class ClickListener implements View.OnClickListener {
        private AdItem adItem;

        ClickListener(AdItem adItem) {
            this.adItem = adItem;
        }

        @Override
        public void onClick(View v) {
            Logger.getInstance().d("AdNativeFeedGemini", "自有nativeGroup被点击");
            long clickTime = System.currentTimeMillis();
            // Debounce: with lastClickTime 10000, a click at 11500 (gap 1500) is ignored and one
            // at 12001 passes. lastClickTime changes only after every step succeeds, so a click
            // that threw does not start a new window.
            if (clickTime - lastClickTime <= 2000) {
                return;
            }
            try {
                openLanding(v.getContext(), adItem);
                if (adItem.getClkUrlsList() != null) {
                    StatisticsReporter.reportClicksAt("", adItem.getClkUrlsList(), adItem.getCacheNum(), clickX, clickY);
                }
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                lastClickTime = clickTime;

                reportClick();
            } catch (Exception e) {
                Logger.getInstance().e("AdNativeFeedGemini", e.getMessage());
            }
        }
    }

    private class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is recorded, and returning false leaves the event unconsumed so the
            // view still delivers the click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickX = event.getRawX();
                    clickY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    /**
     * A deeplink is preferred, with the landing URL handed along to AdUtils; with neither set
     * nothing opens, yet onClick still reports the click and calls onAdClicked.
     */
    private void openLanding(Context context, AdItem adItem) {
        if (adItem == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, this.interactionListener, adItem.getWebview(), adItem, 7);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), this.interactionListener, adItem.getWebview(), adItem, 7);
        }
    }

    /**
     * Acts only when the main image has a drawable: it marks the image cached, clears the drawable
     * callback, then drops the drawable; the icon is left untouched.
     */
    private void releaseImage(TAdNativeInfo info) {
        if (info != null && info.getImage() != null && info.getImage().getDrawable() != null) {
            info.getImage().setCache(true);
            info.getImage().getDrawable().setCallback(null);
            info.getImage().setDrawable(null);
        }
    }

    @Override
    public boolean isPlatformItem(AdItem adItem) {
        return true;
    }

    @Override
    public void setPlacementId(String pid) {
        this.placementId = pid;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    /**
     * All bits of flag must be set: with mFlags 3, hasFlag(2) is true because 3 & 2 == 2; with
     * mFlags 1 it is false.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) == flag;
    }
}
