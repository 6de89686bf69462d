/*
 * Shows one of the SDK's own ads as a banner view and reports its impression, image download and
 * clicks. The caller hands the ad in through isPlatformItem and then calls createView. createView
 * returns a reused WebView for HTML creatives or a reused ImageView filled by an ImageRequest, and
 * the listener later gets onAdLoaded or onAdFailed. Touch listeners store the press position, and
 * handleClick reports the click, opens the deeplink or landing url and notifies the listener,
 * debounced by lastClickTime. destroy releases both views and clears adItem and the listener.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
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
import com.zero.iad.core.widget.TAdWebView;

import java.util.List;

/**
 * Self-built banner wrapper: renders static image or HTML creatives to show ads.
 */
public class SelfEntireAd extends BasePlatformAd implements AdPlatform, InterceptListenerHolder {
    /**
     * Set through setPlacementId, then sent as pid in every report and passed to each url opener;
     * null if never set.
     */
    private String placementId;
    /**
     * Created on the first image render and refilled by every later one until destroy nulls it.
     */
    private ImageView imageView;
    /**
     * Receives onAdLoaded, onAdFailed and onAdClicked. Every call checks it for null, since
     * destroy clears it and setAdListener must be called again before reuse.
     */
    private BaseAdListener adListener;
    /**
     * Built on the first HTML render and reused by later createView calls until destroy.
     */
    private TAdWebView webView;
    private boolean loadingFinished;

    /**
     * Wall-clock ms of the last click that handleClick acted on.
     */
    private long lastClickTime;

    /**
     * A value of -1 means no ACTION_DOWN has been seen yet, and it is reported as-is in
     * trackClick.
     */
    private float touchX = -1, touchY = -1;
    /**
     * The ad that createView renders and handleClick opens. Every callback reads this field when
     * it fires, not a copy taken at render time.
     */
    private AdItem adItem;
    /**
     * Passed on to the deeplink and landing-url openers in openLandingPage; null by default and
     * after destroy.
     */
    private InterceptListener interceptListener = null;

    /**
     * The owner goes to BasePlatformAd. Nothing else is set up until isPlatformItem and createView
     * run.
     */
    public SelfEntireAd(AdRequestOwner owner) {
        super(owner);
    }

    /**
     * Returns the view for the current adItem before its content has loaded: the WebView for HTML,
     * the ImageView for an image, or null when there is no ad or no usable adm or iurl. The caller
     * attaches it and waits for onAdLoaded or onAdFailed. Calling again reloads into the same
     * reused view.
     */
    public View createView(final Context context) {
        View adView = null;
        if (adItem != null) {
            // HTML is chosen only when html_flag is exactly 1 and adm has text. Otherwise iurl is
            // tried, and an empty iurl ends in INVALID_URL.
            if(adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                // The WebView and its client are built once and reused. The client keeps the
                // Context from the first createView call, and openUrl uses that Context for every
                // later in-page link.
                if (webView == null) {
                    webView = new TAdWebView(context);
                    Logger.getInstance().d("AdBannerGemini", "webview impression");
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire h5\u5c55\u793a\u5f00\u59cb\uff0c url:" + url);
                            loadingFinished = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire h5\u5c55\u793afinished\uff0c url:" + url);
                            // After destroy() has cleared adItem, a page still finishing returns
                            // here without reporting anything.
                            if (adItem == null) {
                                Logger.getInstance().w("AdBannerGemini", "mAdItem\u4e3a\u7a7a");
                                return;
                            }
                            // onPageFinished can fire more than once for one load. The impression
                            // and onAdLoaded go out only while loadingFinished is false, and
                            // onPageStarted clears it again for the next page.
                            if (!loadingFinished) {
                                trackImpression(2);

                                if (adListener != null) {
                                    adListener.onAdLoaded();
                                }
                                loadingFinished = true;
                            }

                            // This runs after every page finish, including repeats. The creative
                            // must define myFunction, or the call fails inside the page without
                            // affecting this class.
                            webView.loadUrl("javascript:myFunction()");
                        }

                        // Every navigation the page tries is blocked by returning true, so the
                        // banner never leaves its creative. When AdUtils.isTouchClick is false for
                        // the ad, such a navigation counts as the click: a non-empty url goes to
                        // openUrl, and handleClick reports the click under the same 2-second
                        // debounce as taps.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (adItem == null) {
                                Logger.getInstance().w("AdBannerGemini", "mAdItem\u4e3a\u7a7a");
                            } else if (!AdUtils.isTouchClick(adItem)) {
                                if (!TextUtils.isEmpty(url)) {
                                    openUrl(context, url);
                                }
                                handleClick(view);
                            }
                            // Returning true even when adItem is null keeps a destroyed banner
                            // from navigating.
                            return true;
                        }

                        // The request-based variant handles navigations the same way, reading the
                        // url from the request. Below LOLLIPOP its branch does nothing except
                        // block the load.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            if (adItem == null) {
                                Logger.getInstance().w("AdBannerGemini", "mAdItem\u4e3a\u7a7a");
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdUtils.isTouchClick(adItem)) {
                                if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                                    openUrl(context, request.getUrl().toString());
                                }
                                handleClick(view);
                            }
                            return true;
                        }
                    });
                }
                // Only a full http or https url is loaded as a page. Anything else is loaded as
                // markup with no base url, so relative links inside it do not resolve against a
                // site.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
                    webView.loadUrl(adItem.getAdm());
                } else {
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }
                Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire h5\u5c55\u793a\uff0curl:" + adItem.getAdm());

                // Set on every call; the new listener replaces the previous one on the reused
                // WebView.
                webView.setOnTouchListener(new TouchClickListener());

                adView = webView;
            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                // The same ImageView is reused, so every later image response draws into it.
                if (imageView == null) {
                    imageView = new ImageView(context);
                }

                Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire \u5e7f\u544a\u56fe\u7247\u5c55\u793a\uff0curl:" + adItem.getIurl());
                // Built fresh on each call. Its callbacks run later and look up adItem and
                // imageView at that moment, not when the request was made.
                ImageRequest imageRequest = new ImageRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                        if (adItem == null) {
                            Logger.getInstance().w("AdBannerGemini", "mAdItem\u4e3a\u7a7a");
                            return;
                        }
                        if (imageView != null && drawable != null) {
                            Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire, \u56fe\u7247\u4e0b\u8f7d\u6210\u529f\uff0c\u586b\u5145\u7c7b\u578b\u4e3a\uff1a" + adItem.getImg_fill_type());
                            // Fill types other than 1, 2 and 3 keep the ImageView's current scale
                            // type.
                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    ViewGroup.LayoutParams para = imageView .getLayoutParams();
                                    // Only fill type 1 changes the layout params. Its width
                                    // becomes the full screen width in pixels, whatever the
                                    // parent's size.
                                    para.width = ScreenUtils.getScreenWidth();
                                    int originWidth = AdUtils.getDrawableWidth(drawable, 0);
                                    if (originWidth > 0) {
                                        // The height keeps the image's aspect ratio at full screen
                                        // width. For example, a 720x120 image on a 1080-wide
                                        // screen gives 1080 * 120 / 720 = 180, and integer
                                        // division truncates. A zero width leaves the height
                                        // unchanged and avoids dividing by zero.
                                        para.height = para.width * AdUtils.getDrawableHeight(drawable, 0) / originWidth;
                                    }
                                    // Setting the params back makes the view lay out again at the
                                    // computed size.
                                    imageView.setLayoutParams(para);

                                    break;
                                case 2:
                                    // CENTER_INSIDE scales the image down uniformly to fit without
                                    // cropping and never enlarges it.
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    break;
                                case 3:
                                    // CENTER_CROP scales uniformly until both sides cover the view
                                    // and cuts off the overflow.
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    break;
                                default:
                                    Logger.getInstance().w("AdBannerGemini", "\u81ea\u6709entire, \u6ca1\u6709\u5339\u914d\u7684\u586b\u5145\u7c7b\u578b");
                                    break;
                            }

                            // The drawable is set for every fill type, after the size or scale
                            // type has been adjusted.
                            imageView.setImageDrawable(drawable);

                            // The render value marks the creative kind: 1 for image here, 2 for
                            // HTML in onPageFinished.
                            trackImpression(1);

                            // The download is reported only here, after a successful render, and
                            // always with result 1.
                            trackImgDownload();

                            // For images, onAdLoaded fires once per successful response, right
                            // after the impression and download reports.
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                        } else {
                            Logger.getInstance().e("AdBannerGemini", "\u81ea\u6709entire," + "\u5e7f\u544a\u56fe\u7247\u4e0b\u8f7d\u6210\u529f\uff0c\u4f46\u663e\u793aview\u6216\u8005drawable\u4e3a\u7a7a\uff0cimageView:" + imageView + ", drawable:" + drawable);
                            // Only a missing drawable reaches the listener; a missing imageView
                            // alone is just logged. Example: a response with statusCode 200 that
                            // produced no drawable fails with code 200 and a message naming the
                            // image url.
                            if (drawable == null && adListener != null) {
                                adListener.onAdFailed(new TAdError(statusCode, "image not decoded: " + adItem.getIurl()));
                            }
                        }
                    }

                    @Override
                    protected void onError(TAdError error) {
                        Logger.getInstance().e("AdBannerGemini", "\u81ea\u6709entire \u5e7f\u544a\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25\uff0c" + error.toString());
                        if (adListener != null) {
                            adListener.onAdFailed(error);
                        }
                    }
                }).setUrl(adItem.getIurl());

                // Starts the request built above, with its listener and url already set by the
                // chained calls.
                imageRequest.netRequestPreExecute();

                // TouchRecorder only stores the touch position and does not consume the event, so
                // ClickListener still receives the click. The stored coordinates feed the click
                // reports.
                imageView.setOnTouchListener(new TouchRecorder());
                // A tap on the image always goes through handleClick, whatever isTouchClick says,
                // unlike the WebView path.
                imageView.setOnClickListener(new ClickListener());

                adView = imageView;
            } else {
                Logger.getInstance().e("AdBannerGemini", "\u81ea\u6709entire \u65e0\u5bf9\u5e94\u5e7f\u544a\u663e\u793a");
                if (adListener != null) {
                    // Reported before createView returns null, so the listener hears of the
                    // failure first.
                    adListener.onAdFailed(TAdError.INVALID_URL);
                }
            }

        } else {
            Logger.getInstance().e("AdBannerGemini", "\u81ea\u6709entire AdItem\u4e3a\u7a7a");
        }

        return adView;
    }

    /**
     * Reports this platform as available whatever adItem holds.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }


    /**
     * Nothing is fetched here. createView does the loading, and the result arrives through
     * onAdLoaded or onAdFailed.
     */
    @Override
    public void loadAd() {

    }

    @Override
    public boolean isPlatformItem(AdItem adItem) {
        // This has a side effect: the item is stored even when it is not AD_SELF. createView
        // renders whatever item was passed here last.
        this.adItem = adItem;

        // Example: source 1 maps to AD_SELF and returns true, while sources 2 and 3 return false.
        switch (adItem.getAdSource()) {
            case AD_SELF:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(BaseAdListener listener) {
        adListener = listener;
    }

    @Override
    public void setInterceptListener(InterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * This concatenates the tracker URLs in list order and returns an empty string when there are
     * none.
     */
    private String getImpTrackUrls() {
        StringBuilder imptracks = new StringBuilder();

        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            List<ImptrackersBean> trackers = adItem.getImptrackers();

            for (ImptrackersBean tracker : trackers) {
                // Urls are joined with nothing between them, so trackers "a" and "b" give "ab".
                imptracks.append(tracker.getUrl());
            }

            return imptracks.toString();
        }

        return imptracks.toString();
    }

    /**
     * Works like getImpTrackUrls for the click trackers, giving an empty string when adItem is
     * null or has none.
     */
    private String getClickTrackUrls() {
        StringBuilder clkTracks = new StringBuilder();

        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
            List<ClickUrlBean> clickUrlBeanList = adItem.getClkUrlsList();

            for (ClickUrlBean tracker : clickUrlBeanList) {
                clkTracks.append(tracker.getUrl());
            }

            return clkTracks.toString();
        }

        return clkTracks.toString();
    }

    /**
     * Callers confirm adItem is non-null before calling, because getCacheNum is read directly.
     */
    private void trackImpression(int renderType) {
        // Sends the imp event with ad_type 5, an empty rid, rts -1, the app's package name and the
        // joined impression tracker urls. The same number goes to getInstance and as the last
        // argument of track.
        com.transsion.tracker.Analytics.getInstance(10300004).track("imp",
                new EventParamsBuilder().putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId).putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 5)
                        .putInt("render", renderType)
                        .putString("cache_num", adItem.getCacheNum())
                        .putString("rid", "")
                        .putString("track_url", getImpTrackUrls())
                        .putInt("rts", -1)
                , 10300004);
    }

    /**
     * Reads adItem.getIurl directly; it is called only from the image callback, after that
     * callback's null check on adItem.
     */
    private void trackImgDownload() {
        com.transsion.tracker.Analytics.getInstance(10300007).track("img_download",
                new EventParamsBuilder().putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId).putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("rid", "")
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 5)
                        .putString("url", adItem.getIurl())
                        .putInt("result", 1)
                , 10300007);
    }

    /**
     * touchX and touchY are cast to int, which drops fractions, so 120.7 becomes 120. The screen
     * goes out as width*height in pixels, for example "1080*2340", and dpi as a string.
     */
    private void trackClick() {
        com.transsion.tracker.Analytics.getInstance(10300005).track("click",
                new EventParamsBuilder().putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId).putInt("net_type", NetworkTypeUtil.getNetType())
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 5)
                        .putInt("x", (int)touchX)
                        .putInt("y", (int)touchY)
                        .putString("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
                        .putString("dpi", ScreenUtils.getDensityDpi() + "")
                        .putString("rid", "")
                        .putString("track_url", getClickTrackUrls())
                        .putInt("rts", -1)
                , 10300005);
    }

    /**
     * Order matters here. The bitmap is released while imageView still exists, then the fields are
     * cleared, and the WebView is torn down last. Reuse afterwards needs setAdListener and
     * isPlatformItem again before createView, because the listener and adItem are gone.
     */
    @Override
    public void destroy() {
        Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire destroy");

        // Only an ImageView that still shows a drawable needs clearing. A BitmapDrawable also has
        // its bitmap recycled; any other drawable is just detached.
        if (imageView != null && imageView.getDrawable() != null) {
            // The bitmap is recycled before the drawable is cleared, so the view never draws a
            // recycled bitmap afterwards.
            if (imageView.getDrawable() instanceof  BitmapDrawable) {
                BitmapDrawable bmpDraw = (BitmapDrawable) imageView.getDrawable();
                if (bmpDraw != null) {
                    Bitmap bmp = bmpDraw.getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else {
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
        }
        // With these cleared, image or page callbacks that are still in flight hit their null
        // checks and stop.
        imageView = null;
        adItem = null;

        if (adListener != null) {
            adListener = null;
        }

        if (webView != null) {
            // Loading is stopped before destroy. Nulling the field makes the next createView build
            // a fresh WebView.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Cleared last; by now adItem is null, so no click can reach an opener.
        interceptListener = null;
    }

    /**
     * Used on the WebView. It stores the press position on ACTION_DOWN and, when isTouchClick
     * holds for the ad, treats the release as the click; otherwise clicks come from
     * shouldOverrideUrlLoading.
     */
    private class TouchClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, not the view, so the click
                    // reports carry screen positions.
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (AdUtils.isTouchClick(adItem)) {
                        // Only the release fires the click here, and only in touch-click mode.
                        handleClick(v);
                    }
                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and in-page links keep
            // working.
            return false;
        }
    }

    /**
     * Only ACTION_DOWN is read; move and release events leave the stored position unchanged.
     */
    private class TouchRecorder implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.getInstance().d("AdBannerGemini", "\u81ea\u6709entire \u70b9\u51fb");
            handleClick(v);
        }
    }

    /**
     * Called from the image click, the WebView release and blocked page navigations. Example: taps
     * at 10,000 ms and 11,500 ms act once. A tap at 12,001 ms acts again, since 12,001 - 10,000 =
     * 2,001 > 2000.
     */
    private void handleClick(View v) {
        // Any exception from reporting, opening the target or the listener is logged, so a tap can
        // never crash the view.
        try {
            // Without a landing url there is no click at all, even when the ad has a deeplink.
            if (adItem != null && !TextUtils.isEmpty(adItem.getLanding_url())) {
                long clickTime = System.currentTimeMillis();

                // Clicks within 2000 ms of the last handled one are dropped. lastClickTime starts
                // at 0, so the first click always passes. If something throws before lastClickTime
                // is updated, the next tap is not debounced.
                if (clickTime - lastClickTime > 2000) {

                    if (adItem.getClkUrlsList() != null) {
                        // Click trackers are sent with an empty string as the first argument, the
                        // cache count and the stored press position.
                        StatisticsReporter.reportClicksAt("", adItem.getClkUrlsList(), adItem.getCacheNum(), touchX, touchY);
                    }

                    // The steps run in order: report trackers, open the target, notify the
                    // listener, record the time, send the click event. The target opens with the
                    // context of the view that was clicked.
                    openLandingPage(v.getContext(), adItem);

                    if (adListener != null) {
                        adListener.onAdClicked();
                    }

                    lastClickTime = clickTime;

                    //点击埋点
                    trackClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e("AdBannerGemini", "\u81ea\u6709entire \u5f02\u5e38\uff0cmsg:" + e.getMessage());
        }
    }

    /**
     * Does nothing for a null context or an empty url. Unlike openLandingPage, it passes no AdItem
     * and 0 in the webview position.
     */
    public void openUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Logger.getInstance().d("AdBannerGemini", "clk url is:=" + url);
            // In-page links pass null instead of interceptListener, so the intercept listener is never
            // consulted for them.
            AdUtils.openLandingUrl(context, placementId, url, null, 0, null, 5);
        }
    }

    private void openLandingPage(Context context, AdItem adItem) {
        if (adItem != null && context != null) {
            // A deeplink takes priority, and the landing URL is passed along with it. Without a
            // deeplink, the landing URL is opened directly.
            if (!TextUtils.isEmpty(adItem.getDeeplink())) {
                // Both openers get the ad's webview value and the AdItem. A deeplink is still
                // opened when the landing url is empty.
                AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, interceptListener, adItem.getWebview(),
                        adItem, 5);
            } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
                AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), interceptListener, adItem.getWebview(), adItem, 5);
            }
        }
    }

}
