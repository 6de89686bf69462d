/*
 * Serves a native ad for an item whose source is AD_SELF. isPlatformItem stores the item, and
 * loadAd turns it into a TAdNativeInfo, rejects it when its title or description is sensitive,
 * caches its main image and icon, and only then hands the info to the listener. The host then
 * calls registerView with that info, which reports the impression, fires onAdShow and wires touch
 * and click listeners onto the given views; unregisterView removes those listeners again. Clicks
 * on any registered view share one touch point and one last-click time, open the deeplink or
 * landing page, and send tracker and analytics reports. Both registration calls act only when the
 * info carries the same cId as the stored item.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.ImageCacheUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfNativeAd extends BasePlatformAd implements NativePlatform, InterceptListenerHolder {

   private AdItem adItem;
   private String placementId;
   private BaseAdListener adListener;

   /**
    * Click views per native info, filled by registerView and emptied by unregisterView; entries
    * are found through TAdNativeInfo's equals and hashCode.
    */
   private Map<TAdNativeInfo, List<View>> registeredViews = new HashMap<>();
   /**
    * Shared by every ClickListener of this ad, so a click on one view also blocks the other views
    * for two seconds; its starting value of 0 lets the first click through.
    */
   private long lastClickTime;
   /**
    * Raw screen point of the latest touch-down on any registered view; it stays -1 until a touch
    * is seen.
    */
   private float touchX = -1.0F;
   private float touchY = -1.0F;
   private InterceptListener interactionListener;

   public SelfNativeAd(AdRequestOwner owner) {
      super(owner);
   }

   @Override public boolean isAvailable() {
      return true;
   }

   @Override public void loadAd() {
      // Each failure reaches the listener, if one is set: NO_AD when there is no item or it
      // converts to null, SENSITIVE_ERROR when the text is filtered, or the cache error when
      // caching fails.
      if (adItem != null) {
         AdEventTracker.trackEvent("self", placementId, "LoadAd", "native");

         final TAdNativeInfo nativeInfo = AdUtils.toNativeInfo(adItem);
         if (nativeInfo != null) {
            Logger.getInstance().d("AdNativeGemini", "自有 native 加载成功");
            // Either field alone being sensitive blocks the whole ad, and this happens before any
            // image is cached.
            if (MediaControl.isSensitive(nativeInfo.getTitle()) || MediaControl.isSensitive(
                nativeInfo.getDescription())) {
               Logger.getInstance().e("AdNativeGemini", "自有 native 加载成功，但被屏蔽");
               if (adListener != null) {
                  adListener.onAdFailed(TAdError.SENSITIVE_ERROR);
               }
               return;
            }
            // Both images from collectImages are cached before the info is released to the
            // listener.
            ImageCacheUtils.cacheImages(placementId, 3, collectImages(nativeInfo),
                new ImageCacheUtils.ImageCacheCallback() {
                   @Override public void onCacheSuccess() {
                      Logger.getInstance().d("AdNativeGemini", "自有 native 图片缓存完成");
                      // Only the main image is touched here: it is flagged as cached and its
                      // drawable is dropped before the info reaches the listener.
                      releaseImage(nativeInfo);
                      notifyLoaded(nativeInfo);
                   }

                   @Override public void onCacheFailed(TAdError error) {
                      if (adListener != null) {
                         adListener.onAdFailed(error);
                      }
                   }
                });
         } else {
            Logger.getInstance().d("AdNativeGemini", "自有 native 加载失败");
            if (adListener != null) {
               adListener.onAdFailed(TAdError.NO_AD);
            }
         }
      } else {
         Logger.getInstance().e("AdNativeGemini", "自有 native AdItem为空，开始加载失败");
         if (adListener != null) {
            adListener.onAdFailed(TAdError.NO_AD);
         }
      }
   }

   /**
    * The listener gets the info even when the item has since been cleared; only the Loaded
    * tracking event needs the item.
    */
   private void notifyLoaded(TAdNativeInfo info) {
      if (adListener != null) {
         adListener.onNativeInfoLoaded(info);
      }

      if (adItem == null) {
         Logger.getInstance().e("AdNativeGemini", "onAdLoaded  AdItem 为空");
      } else {
         AdEventTracker.trackEvent("self", placementId, "Loaded", "native");
      }
   }

   /**
    * Does nothing unless both ids exist and are equal, so an info built from another item is
    * ignored.
    */
   @Override public void registerView(View container, List<View> clicks, TAdNativeInfo info) {
      if (info == null || info.getcId() == null || adItem == null || adItem.getcId() == null) {
         return;
      }

      if (!info.getcId().equals(adItem.getcId())) {
         return;
      }

      // Every accepted call reports an impression again, and the analytics imp event gets render
      // -1 along with the item's cache number.
      if (adItem != null && adItem.getImptrackers() != null) {
         StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
      }
      reportImpression(-1, adItem.getCacheNum());

      if (adListener != null) {
         // The Show event is tracked only when a listener is set.
         AdEventTracker.trackEvent("self", placementId, "Show", "native");
         adListener.onAdShow();
      }

      // With a null click list the impression still counts, but no view becomes clickable.
      if (clicks != null) {
         registeredViews.put(info, clicks);
         for (View view : clicks) {
            view.setOnTouchListener(new TouchListener());
            // Each listener keeps its own reference to the current item, so clicks still use that
            // item after destroy clears the field.
            view.setOnClickListener(new ClickListener(adItem));
         }
      }
   }

   @Override public void unregisterView(TAdNativeInfo info) {
      if (info == null || info.getcId() == null || adItem == null || adItem.getcId() == null) {
         return;
      }

      if (!info.getcId().equals(adItem.getcId())) {
         return;
      }

      // An entry whose list is empty stays in the map, because removal happens only inside the
      // non-empty branch.
      if (registeredViews.containsKey(info)) {
         List<View> clicks = registeredViews.get(info);
         if (clicks != null && clicks.size() > 0) {
            for (View click : clicks) {
               click.setOnClickListener(null);
               click.setOnTouchListener(null);
            }
            registeredViews.remove(info);
            Logger.getInstance().d("AdNativeGemini", "自有Native 反注册单个View");
         }
      }
   }

   @Override public boolean isPlatformItem(AdItem item) {
      adItem = item;
      // Stores the item even when it is null or comes from another source; the return value only
      // says whether it matches.
      return item != null && item.getAdSource() == AdSource.AD_SELF;
   }

   @Override public void setPlacementId(String id) {
      this.placementId = id;
   }

   @Override public void setAdListener(BaseAdListener listener) {
      this.adListener = listener;
   }

   /**
    * Only the item and the listeners are cleared; views still held in registeredViews keep their
    * touch and click listeners.
    */
   @Override public void destroy() {
      if (adListener != null) {
         adListener = null;
      }

      if (adItem != null) {
         adItem = null;
      }
      interactionListener = null;
      Logger.getInstance().d("AdNativeGemini", "自有Native destroy");
   }

   @Override public void setInterceptListener(InterceptListener interceptListener) {
      this.interactionListener = interceptListener;
   }

   ///////////////////////////////////////////////////////////////////////////
   // 上报
   ///////////////////////////////////////////////////////////////////////////

   private String getImpTrackUrls() {
      // Joins all impression tracker URLs back to back, and gives an empty string when there is
      // nothing to join.
      StringBuilder impUrls = new StringBuilder();
      if (adItem != null
          && adItem.getImptrackers() != null
          && adItem.getImptrackers().size() > 0) {
         for (ImptrackersBean bean : adItem.getImptrackers()) {
            impUrls.append(bean.getUrl());
         }
         return impUrls.toString();
      }

      return impUrls.toString();
   }

   private String getClickTrackUrls() {
      StringBuilder clickUrls = new StringBuilder();
      if (adItem != null
          && adItem.getClkUrlsList() != null
          && adItem.getClkUrlsList().size() > 0) {
         for (ClickUrlBean bean : adItem.getClkUrlsList()) {
            clickUrls.append(bean.getUrl());
         }
         return clickUrls.toString();
      }

      return clickUrls.toString();
   }

   private void reportImpression(int render, String cacheNum) {
      // Impression analytics event with ad_type 3, the caller's render value, the cache number and
      // the joined tracker URLs.
      Analytics.getInstance(10300004).track("imp", new EventParamsBuilder()
          .putString("sdk_v", SdkInfo.getSdkVersion())
          .putString("pid", this.placementId)
          .putInt("net_type", NetworkTypeUtil.getNetType())
          .putString("pkg", AppContext.getContext().getPackageName())
          .putInt("ad_type", 3)
          .putInt("render", render)
          .putString("cache_num", cacheNum)
          .putString("rid", "")
          .putString("track_url", getImpTrackUrls())
          .putInt("rts", -1), 10300004);
   }

   private void reportClick() {
      // Click analytics event: x and y are the truncated touch point, or -1 before any touch, and
      // ad_type is 3 here.
      Analytics.getInstance(10300005).track("click", new EventParamsBuilder()
          .putString("sdk_v", SdkInfo.getSdkVersion())
          .putString("pid", placementId)
          .putInt("net_type", NetworkTypeUtil.getNetType())
          .putString("pkg", AppContext.getContext().getPackageName())
          .putInt("ad_type", 3)
          .putInt("x", (int) touchX)
          .putInt("y", (int) touchY)
          .putString("screen",
              ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
          .putString("dpi", "" + ScreenUtils.getDensityDpi())
          .putString("rid", "")
          .putString("track_url", getClickTrackUrls())
          .putInt("rts", -1), 10300005);
   }

   private class TouchListener implements View.OnTouchListener {
      @Override public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               touchX = event.getRawX();
               touchY = event.getRawY();
               break;
         }
         // Returning false lets the same press still reach the click listener.
         return false;
      }
   }

   private class ClickListener implements View.OnClickListener {

      private AdItem adItem;

      ClickListener(AdItem adItem) {
         this.adItem = adItem;
      }

      /**
       * The order is to open the page first, then send the tracker and analytics reports, then
       * call the listener. lastClickTime moves only if all of these finish without an exception;
       * an exception is logged and swallowed.
       */
      @Override public void onClick(View v) {
         long currentTimeMillis = System.currentTimeMillis();
         // ignore repeated clicks within two seconds
         if (currentTimeMillis - lastClickTime > 2 * 1000) {
            try {
               Logger.getInstance().d("AdNativeGemini", "自有 Native 点击");

               AdEventTracker.trackEvent("self", placementId, "Click", "native");
               openLandingPage(v.getContext(), adItem);

               // 上报
               if (adItem.getClkUrlsList() != null) {
                  StatisticsReporter.reportClicksAt("", adItem.getClkUrlsList(),
                      adItem.getCacheNum(), touchX, touchY);
               }
               reportClick();

               // The info given to onNativeInfoClicked is built again from the captured item, not
               // taken from registeredViews.
               TAdNativeInfo nativeInfo = AdUtils.toNativeInfo(adItem);
               if (adListener != null) {
                  adListener.onNativeInfoClicked(nativeInfo);
               }
               lastClickTime = currentTimeMillis;
            } catch (Exception e) {
               Logger.getInstance().e("AdNativeGemini", "自有 Native 点击异常");
            }
         }
      }
   }

   private void openLandingPage(Context context, AdItem adItem) {
      if (adItem == null || context == null) {
         return;
      }

      // A deeplink wins over the landing URL, which is passed along with it; with neither set,
      // nothing opens. The last argument, 3, matches this class's ad_type.
      if (!TextUtils.isEmpty(adItem.getDeeplink())) {
         AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0,
             interactionListener, adItem.getWebview(), adItem, 3);
      } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {

         AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), interactionListener,
             adItem.getWebview(), adItem, 3);

      }
   }

   /**
    * The main image comes first and the icon second; both are added exactly as TAdNativeInfo
    * returns them.
    */
   private List<TAdNativeInfo.Image> collectImages(TAdNativeInfo nativeInfo) {
      List<TAdNativeInfo.Image> images = new ArrayList<>();
      images.add(nativeInfo.getImage());
      images.add(nativeInfo.getIconImage());
      return images;
   }

   private void releaseImage(TAdNativeInfo info) {
      // Skips when there is no info, image or drawable; clearing the drawable's callback first
      // detaches it from whatever was set as its callback.
      if (info != null && info.getImage() != null && info.getImage().getDrawable() != null) {
         info.getImage().setCache(true);
         info.getImage().getDrawable().setCallback(null);
         info.getImage().setDrawable(null);
      }
   }
}
