/*
 * Shows a full-screen interstitial ad from the AdItem passed in the intent. When html_flag is 1
 * and adm is non-empty, it renders adm in a WebView, either as a URL or as inline HTML. Otherwise
 * it downloads iurl and sizes the image by img_fill_type. The impression broadcast and trackers
 * fire as soon as the web load starts, or once the image arrives; any failure broadcasts an error
 * and finishes. Touch listeners store the raw ACTION_DOWN point in touchX/touchY, which
 * handleClick later sends to the click trackers. Every broadcast action ends in "_" plus the ad
 * id.
 */
package com.zero.iad.core.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.constants.NotificationActions;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.widget.TAdWebView;

import java.util.List;

public class TAdActivity extends Activity {
    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;
    private TAdWebView webView;
    private ImageView imageView;

    private AdItem adItem = null;
    private String placementId = null;

    /**
     * -1 means no ACTION_DOWN has been seen yet; trackClick casts it to int, so a click without a
     * prior touch reports x and y as -1.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Starts at 0, so the first click always clears the 2000 ms debounce in handleClick, since
     * currentTime - 0 is far above 2000.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad);
        this.imageContainer = findViewById(R.id.interstitial_imageview);
        this.webContainer = findViewById(R.id.interstitial_webview);
        imageView = findViewById(R.id.interstitial_img);
        webView = findViewById(R.id.webview);
        // Runs before the intent is read, so the WebView settings are in place whatever kind of ad
        // arrives.
        initWebView();

        if (getIntent() != null) {
            this.adItem = (AdItem) getIntent().getSerializableExtra("aditem");
            this.placementId = getIntent().getStringExtra("placementId");
        }
        // Every broadcast action is built from adItem.getAdId(), so with no item nothing can be
        // reported and the activity just closes.
        if (adItem == null) {
            finish();
        } else {
            imageContainer.setVisibility(adItem.getHtml_flag() == 1 ? View.GONE : View.VISIBLE);
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // In touch-click mode the click comes from WebTouchListener's ACTION_UP,
                        // so navigation is ignored here. Otherwise a navigation counts as the
                        // click: the landing URL opens and handleClick records it. Returning true
                        // in both cases stops the WebView from navigating itself.
                        if (!AdUtils.isTouchClick(adItem)) {
                            if (!TextUtils.isEmpty(url)) {
                                openClickUrl(TAdActivity.this, url);
                            }
                            handleClick(view);
                        }
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // This overload exists only from API 21; older devices call the String
                        // overload above, which holds the same logic.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!AdUtils.isTouchClick(adItem)) {
                                if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                                    openClickUrl(TAdActivity.this, request.getUrl().toString());
                                }
                                handleClick(view);
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The web container is made visible here, after a page finishes loading,
                        // and stays visible on later loads.
                        webContainer.setVisibility(View.VISIBLE);
                    }
                });
                // An adm with an http or https scheme is loaded as a page. Anything else is
                // treated as HTML markup with a null base URL, so relative links in it have no
                // base to resolve against.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
                    webView.loadUrl(adItem.getAdm());
                } else {
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }
                logMessage("use web to show ad adm is:\n" + adItem.getAdm());
                // The impression is counted as soon as the load is started, not when
                // onPageFinished fires.
                reportImpression();
                webView.setOnTouchListener(new WebTouchListener());
            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                webContainer.setVisibility(View.GONE);

                ImageRequest request = new ImageRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                        if (drawable == null) {
                            sendErrorBroadcast("bitmap is null");
                            finish();
                        } else {
                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    // Fill type 1 sets the width to the screen width and keeps the
                                    // image's aspect ratio. For example, a 1080 px screen and a
                                    // 540x900 drawable give 1080 * 900 / 540 = 1800 px of height.
                                    // Multiplying before dividing keeps integer precision. With a
                                    // non-positive intrinsic width, the height from the layout is
                                    // kept.
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.width = ScreenUtils.getScreenWidth();
                                    final int intrinsicWidth = AdUtils.getDrawableWidth(drawable, 0);
                                    if (intrinsicWidth > 0) {
                                        layoutParams.height = layoutParams.width * AdUtils.getDrawableHeight(drawable, 0) / intrinsicWidth;
                                    }
                                    logMessage("WRAP_CONTENT");
                                    imageView.setLayoutParams(layoutParams);
                                    break;
                                case 2:
                                    // Fill type 2 keeps the layout size and only shrinks the image
                                    // to fit inside it.
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    logMessage("CENTER_INSIDE");
                                    break;
                                case 3:
                                    // Fill type 3 uses the same width and height math as type 1,
                                    // then center-crops the image into that box.
                                    ViewGroup.LayoutParams cropLayoutParams = imageView.getLayoutParams();
                                    cropLayoutParams.width = ScreenUtils.getScreenWidth();
                                    final int cropIntrinsicWidth = AdUtils.getDrawableWidth(drawable, 0);
                                    if (cropIntrinsicWidth > 0) {
                                        cropLayoutParams.height = cropLayoutParams.width * AdUtils.getDrawableHeight(drawable, 0) / cropIntrinsicWidth;
                                    }
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setLayoutParams(cropLayoutParams);
                                    logMessage("CENTER_CROP");
                                    break;
                                // Any other fill type keeps the layout params and scale type from
                                // the XML.
                                default:
                                    break;
                            }

                            imageView.setImageDrawable(drawable);
                            // For image ads, the impression is sent only once a drawable is set,
                            // so a failed download never counts as shown.
                            reportImpression();
                            // The touch listener returns false, so each tap records its
                            // coordinates first and still reaches the click listener.
                            imageView.setOnTouchListener(new ImageTouchListener());
                            imageView.setOnClickListener(new ImageClickListener());
                            imageContainer.setVisibility(View.VISIBLE);
                            // 上报图片加载情况
                            trackImageDownload(placementId, 2, adItem.getIurl(), 1);
                        }
                    }

                    @Override
                    protected void onError(TAdError error) {
                        // On a failed download an error broadcast goes out and the activity closes
                        // without any impression.
                        sendErrorBroadcast(error.getErrorMessage());
                        // 上报图片加载情况
                        trackImageDownload(placementId, 2, adItem.getIurl(), 0);
                        finish();
                    }
                }).setUrl(adItem.getIurl());
                logMessage("use image to show ad adm is:= " + adItem.getIurl());
                request.netRequestPreExecute();
            } else {
                // This branch is reached when there is no usable adm for an HTML ad and no iurl
                // for an image ad.
                sendErrorBroadcast("no adm or iurl");
                finish();
            }
        }
    }


    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    private void reportImpression() {
        Intent intent = new Intent();
        intent.setAction(NotificationActions.RECEIVER_INTERSAD_SHOW + "_" + adItem.getAdId());
        sendBroadcast(intent);
        if (adItem.getImptrackers() != null) {
            // Impression trackers fire only when the list is non-null, and they are passed the
            // item's cache number.
            StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }
    }

    private void logMessage(String message) {
        if (null != message) {
            Logger.getInstance().d("TAdActivity", message);
        }
    }

    private void sendErrorBroadcast(String reason) {
        Intent intent = new Intent();
        // The failure text travels in the "reason" extra, under the same per-ad action suffix as
        // the other broadcasts.
        intent.setAction(NotificationActions.RECEIVER_INTERSAD_ERROR + "_" + adItem.getAdId());
        intent.putExtra("reason", reason);
        sendBroadcast(intent);
    }

    /**
     * A view tagged "close" takes the close path: track, broadcast 1, finish. Any other view fires
     * click trackers and broadcasts 0. Calls within 2000 ms of the last accepted one are dropped,
     * and lastClickTime moves only on accepted calls. For example, accepts at 5000 and 7100 with a
     * call at 6500 dropped; exactly 2000 ms apart is also dropped because the test is strict.
     * Exceptions are caught and printed.
     */
    private void handleClick(View view) {
        try {
            Logger.getInstance().d("TAdActivity", "asyncAction");
            if (adItem != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 2000) {
                    if (view.getTag() instanceof String && "close".equals(view.getTag())) {
                        trackClose();
                        sendClickBroadcast(1);
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        if (adItem.getClkUrlsList() != null) {
                            // touchX/touchY hold the last ACTION_DOWN seen by either touch
                            // listener, so trackers get the point where the tap began.
                            StatisticsReporter.reportClicksAt("", adItem.getClkUrlsList(), adItem.getCacheNum(), touchX, touchY);
                        }
                        trackClick();
                        Logger.getInstance().d("TAdActivity", "sendBroadcast(0);");
                        sendClickBroadcast(0);
                    }
                    lastClickTime = currentTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suffixed with the ad id like the impression, so only this ad's receiver reacts. "ad_clicked"
     * is 1 for close (button or back) and 0 for an ad click.
     */
    private void sendClickBroadcast(int isCloseBtn) {
        Intent intent = new Intent();
        intent.setAction(NotificationActions.RECEIVER_ACTION_INTERSTITIALAD + "_" + adItem.getAdId());
        intent.putExtra("ad_clicked", isCloseBtn);
        Logger.getInstance().d("TAdActivity", "sendBroadcast");
        sendBroadcast(intent);
    }

    /**
     * Routes image taps to handleClick, which takes the close path only if the image view carries
     * the "close" tag.
     */
    protected class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    }

    /**
     * Only records where the finger went down. Returning false lets the view go on to fire its
     * OnClickListener.
     */
    protected class ImageTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Records the down point like the image listener. In touch-click mode, ACTION_UP is also
     * treated as the ad click. Returning false keeps the WebView's own touch handling intact.
     */
    protected class WebTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (AdUtils.isTouchClick(adItem)) {
                        handleClick(v);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * A null context or an empty URL is ignored. Otherwise the URL goes to AdUtils.openLandingUrl
     * with this placement id.
     */
    public void openClickUrl(final Context context, String clickUrl) {
        if (context == null || TextUtils.isEmpty(clickUrl)) {
            return;
        }
        Logger.getInstance().d("TAdActivity", "clk url is:=" + clickUrl);
        AdUtils.openLandingUrl(context, placementId, clickUrl, null, 0, null, 2);
    }

    /**
     * Joins every click tracker URL with no separator, so ["a", "b"] becomes "ab". It returns an
     * empty string when the item or its list is missing or empty.
     */
    private String buildClickTrackUrls() {
        StringBuilder sb = new StringBuilder();
        String trackUrls;
        if (adItem == null || adItem.getClkUrlsList() == null || adItem.getClkUrlsList().size() <= 0) {
            trackUrls = sb.toString();
        } else {
            List<ClickUrlBean> trackUrlBeans = adItem.getClkUrlsList();
            for (ClickUrlBean bean : trackUrlBeans) {
                sb.append(bean.getUrl());
            }
            trackUrls = sb.toString();
        }
        return trackUrls;
    }

    /**
     * Sends the click event with the placement, network type, package and ad type 2. It adds the
     * touch point cast to int, the screen as "width*height" (for example "1080*2340") and the
     * joined tracker URLs from buildClickTrackUrls.
     */
    private void trackClick() {
        Analytics.getInstance(10300005)
                .track("click", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", 2)
                                .putInt("x", (int) touchX)
                                .putInt("y", (int) touchY)
                                .putString("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
                                .putString("dpi", ScreenUtils.getDensityDpi() + "")
                                .putString("rid", "")
                                .putString("track_url", buildClickTrackUrls())
                                .putInt("rts", -1)
                        , 10300005);
    }

    /**
     * Static, so it reads nothing from the activity. Callers pass result 1 after a drawable
     * arrives and 0 from onError.
     */
    private static void trackImageDownload(String placementId, int adType, String imgUrl, int result) {
        Analytics.getInstance(10300007)
                .track("img_download", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("rid", "")
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", adType)
                                .putString("url", imgUrl)
                                .putInt("result", result)
                        , 10300007);
    }

    /**
     * Sends the close event with the same base fields as trackClick, but without coordinates or
     * tracker URLs.
     */
    private void trackClose() {
        Analytics.getInstance(10300006)
                .track("close", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("rid", "")
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", 2)
                        , 10300006);
    }

    /**
     * Takes a View so it can act as a click handler. The "close" tag makes handleClick take the
     * close path. finish() is called here as well, so the activity closes even when the debounce
     * drops the call.
     */
    public void onClickClose(View v) {
        v.setTag("close");
        handleClick(v);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the window transition as the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports the same close value, 1, as the close button, but handleClick and
        // trackClose are not called.
        sendClickBroadcast(1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A BitmapDrawable's bitmap is recycled unless already recycled, then the drawable is
        // cleared from the view. Any other drawable type is just cleared.
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (null != bitmapDrawable) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else if (null != imageView) {
                imageView.setImageDrawable(null);
            }
        }
    }

}
