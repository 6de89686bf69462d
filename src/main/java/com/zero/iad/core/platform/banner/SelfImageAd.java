/*
 * Shows a single image ad for an item whose source is AD_SELF. isPlatformItem stores the item, and
 * loadAd downloads the item's image URL into an ImageView that it creates once; the download
 * callback then tells the listener onAdLoaded or onAdFailed. The view fires onAdShow the first
 * time it attaches to a window and records the raw touch-down point. On click it opens the
 * deeplink or landing page and sends click reports. The touch point, the last accepted click time
 * and the placement id are shared by the listeners and the analytics reports, and destroy recycles
 * the bitmap and drops the view, item and listeners.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.utils.image.BitmapUtils;

public class SelfImageAd extends BasePlatformAd implements AdPlatform, InterceptListenerHolder {

   /**
    * Used only to build the ImageView in loadAd.
    */
   private Context context;

   private ImageView imageView;
   private AdItem adItem;

   private String placementId;
   private BaseAdListener adListener;
   /**
    * Time in milliseconds of the last accepted click; it starts at 0, so the first click always
    * passes the two-second check in handleClick.
    */
   private long lastClickTime;
   /**
    * Handed to AdUtils whenever a deeplink or landing page is opened; it is null until
    * setInterceptListener runs and is cleared again by destroy.
    */
   private InterceptListener interactionListener = null;

   /**
    * Raw screen coordinates of the latest touch-down, written by TouchListener and sent with click
    * reports; -1 means no touch has been seen yet and is reported as -1 after the int cast.
    */
   private float touchX = -1;
   private float touchY = -1;

   public SelfImageAd(AdRequestOwner requestOwner, Context context) {
      super(requestOwner);
      this.context = context;
   }

   /**
    * Null until loadAd has run with a usable item, and null again after destroy.
    */
   public View getView() {
      return imageView;
   }

   @Override public boolean isAvailable() {
      return true;
   }

   @Override public void loadAd() {
      // Without a stored item or image URL nothing happens, and no listener callback is made.
      if (adItem == null || TextUtils.isEmpty(adItem.getIurl())) {
         return;
      }

      // The view is created once and reused on later loadAd calls until destroy nulls it.
      if (imageView == null) {
         imageView = new ImageView(context);

         imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
               if (adListener != null) {
                  adListener.onAdShow();
               }
            }

            // Because the listener removes itself on detach, onAdShow fires only for this view's
            // first attachment; a later re-attach reports nothing.
            @Override public void onViewDetachedFromWindow(View v) {
               imageView.removeOnAttachStateChangeListener(this);
            }
         });
      }

      ImageRequest imageRequest = new ImageRequest();
      imageRequest.setListener(new DrawableResponseListener() {
         @Override public void onDrawableResponse(int code, Drawable drawable, BaseRequest request) {
            // The item may have been cleared by destroy before the download answered.
            if (adItem == null) {
               Logger.getInstance().w("AdSplashImageGemini", "mAdItem为空");
               return;
            }
            // A missing drawable is reported to the listener with the request's code, while a
            // decoded drawable with no view left to show it is dropped silently.
            if (imageView == null || null == drawable) {
               if (null == drawable && null != adListener) {
                  adListener.onAdFailed(new TAdError(code, "image not decoded: " + adItem.getIurl()));
               }
               return;
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The cast assumes the decoded drawable is a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            int screenWidth = ScreenUtils.getScreenWidth();

            // Ratio of image width to screen width: a 1440-pixel-wide image on a 720-pixel screen
            // gives 2.0, and a 360-pixel one gives 0.5; BitmapUtils.scale receives this value.
            float ratio = (float) bitmap.getWidth() / screenWidth;

            Bitmap dstBitmap = BitmapUtils.scale(bitmap, ratio);

            imageView.setImageBitmap(dstBitmap);

            // A result of 1 marks a successful download in the img_download event; onError sends
            // 0.
            reportImageDownload(1);

            if (null != adListener) {
               adListener.onAdLoaded();
            }
         }

         @Override protected void onError(TAdError error) {
            Logger.getInstance().e("AdSplashImageGemini", error.getErrorMessage());
            if (adItem == null) {
               Logger.getInstance().w("AdSplashImageGemini", "mAdItem为空");
               return;
            }

            reportImageDownload(0);

            if (null != adListener) {
               adListener.onAdFailed(error);
            }
         }
      }).setUrl(adItem.getIurl()).netRequestPreExecute();

      // The touch listener records the press point that the click listener later reports.
      imageView.setOnTouchListener(new TouchListener());
      imageView.setOnClickListener(new ClickListener());
   }

   @Override public boolean isPlatformItem(AdItem adItem) {
      // Stores the item before checking its source, so loadAd, clicks and reports use whatever
      // item was checked last, whether it matched or not.
      this.adItem = adItem;
      switch (adItem.getAdSource()) {
         case AD_SELF:
            return true;

         default:
            return false;
      }
   }

   private class ClickListener implements View.OnClickListener {

      @Override public void onClick(View v) {
         handleClick(v);
      }
   }

   @Override public void setPlacementId(String placementId) {
      this.placementId = placementId;
   }

   @Override public void setAdListener(BaseAdListener adListener) {
      this.adListener = adListener;
   }

   @Override public void setInterceptListener(InterceptListener interactionListener) {
      this.interactionListener = interactionListener;
   }

   /**
    * Recycles the shown bitmap only when it comes from a BitmapDrawable and is still live, then
    * unsets it so the view never draws a recycled bitmap; any other drawable is simply removed.
    */
   @Override public void destroy() {
      Logger.getInstance().d("AdSplashImageGemini", "Destroy gemini banner ad.");
      if (imageView != null && imageView.getDrawable() != null) {
         if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable != null) {
               Bitmap bitmap = bitmapDrawable.getBitmap();
               if (bitmap != null && !bitmap.isRecycled()) {
                  bitmap.recycle();
               }
            }
            imageView.setImageDrawable(null);
         } else {
            if (imageView != null) {
               imageView.setImageDrawable(null);
            }
         }
      }

      // After this, getView returns null and a later loadAd returns early until a new item is
      // stored.
      imageView = null;
      adItem = null;

      if (adListener != null) {
         adListener = null;
      }
      interactionListener = null;

      Logger.getInstance().d("AdSplashImageGemini", "destroy");
   }

   private void handleClick(View v) {
      try {
         // A landing URL is required even when a deeplink exists, so an item with only a deeplink
         // does nothing on click.
         if (adItem == null || TextUtils.isEmpty(adItem.getLanding_url())) {
            return;
         }

         // Example: after a click accepted at time t, a click at t+1500 ms is ignored and one at
         // t+2500 ms is accepted; only accepted clicks move lastClickTime.
         long currentTimeMillis = System.currentTimeMillis();
         // ignore repeated clicks within two seconds
         if (currentTimeMillis - lastClickTime > 2 * 1000) {

            // Click trackers receive the item's cache number and the raw touch point; this step is
            // skipped when there are no trackers.
            if (adItem.getClkUrlsList() != null) {
               StatisticsReporter.reportClicksAt("", adItem.getClkUrlsList(), adItem.getCacheNum(),
                   touchX, touchY);
            }

            openLandingPage(v.getContext(), adItem);

            if (adListener != null) {
               adListener.onAdClicked();
            }

            // This is updated only after the page opened and the listener ran; an exception before
            // this point leaves the old time, so the next click is accepted.
            lastClickTime = currentTimeMillis;

            // 上报
            reportClick();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * 统一打开落地页
    *
    * @param context
    * @param adItem
    */
   private void openLandingPage(Context context, AdItem adItem) {
      if (adItem == null || context == null) {
         return;
      }

      // 拉起deeplink/落地页
      if (!TextUtils.isEmpty(adItem.getDeeplink())) {
         // A deeplink wins over the landing URL, which is passed along with it; with neither one
         // set, nothing opens. The last argument, 4, is the same value this class sends as
         // ad_type.
         AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0,
             interactionListener, adItem.getWebview(), adItem, 4);
      } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {

         AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), interactionListener,
             adItem.getWebview(), adItem, 4);

      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // 上报
   ///////////////////////////////////////////////////////////////////////////

   private class TouchListener implements View.OnTouchListener {
      @Override public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               // Raw coordinates are measured on the screen, not within the view.
               touchX = event.getRawX();
               touchY = event.getRawY();
               break;
         }
         // Returning false leaves the event unconsumed, so the click listener still fires.
         return false;
      }
   }

   /**
    * Joins the URLs of every click tracker with no separator, and gives an empty string when there
    * is no item or no tracker.
    */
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

   private void reportClick() {
      // Sends a click event in which x and y are the truncated touch point, or -1 if no touch was
      // seen, and screen is width*height, for example 720*1440.
      Analytics.getInstance(10300005).track("click", new EventParamsBuilder()
          .putString("sdk_v", SdkInfo.getSdkVersion())
          .putString("pid", placementId)
          .putInt("net_type", NetworkTypeUtil.getNetType())
          .putString("pkg", AppContext.getContext().getPackageName())
          .putInt("ad_type", 4)
          .putInt("x", (int) touchX)
          .putInt("y", (int) touchY)
          .putString("screen",
              ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
          .putString("dpi", "" + ScreenUtils.getDensityDpi())
          .putString("rid", "")
          .putString("track_url", getClickTrackUrls())
          .putInt("rts", -1), 10300005);
   }

   private void reportImageDownload(int result) {
      // Reads the item's image URL, so it needs a stored item; both callers check for one first.
      Analytics.getInstance(10300007).track("img_download", new EventParamsBuilder()
          .putString("sdk_v", SdkInfo.getSdkVersion())
          .putString("pid", placementId)
          .putInt("net_type", NetworkTypeUtil.getNetType())
          .putString("rid", "")
          .putString("pkg", AppContext.getContext().getPackageName())
          .putInt("ad_type", 4)
          .putString("url", adItem.getIurl())
          .putInt("result", result), 10300007);
   }
}
