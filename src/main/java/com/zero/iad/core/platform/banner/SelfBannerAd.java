/*
 * Renders one self-sourced banner ad as either an HTML web view or a downloaded image, and reports
 * the load, impression, image download and click events. The host first passes the ad item through
 * isPlatformItem and sets the placement ID and listener, then calls createView, which returns the
 * view at once while the page or image loads asynchronously. The listener is told the ad loaded
 * only when the page finishes or the image arrives. Touch listeners record the press position, and
 * handleClick, shared by both view types, opens the ad target and sends click reports. destroy
 * releases the views and clears the shared fields, so late callbacks must allow for nulls.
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
import android.widget.RelativeLayout;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.BannerPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.widget.TAdWebView;

public class SelfBannerAd extends BasePlatformAd implements BannerPlatform, AdPlatform, InterceptListenerHolder {

	private BaseAdListener adListener;// 广告加载事件监听器
	private ImageView imageView;
	private TAdWebView webView;
	private AdItem adItem;
	/**
	 * Lets onPageFinished notify the load only once per page start, since finish callbacks can
	 * repeat.
	 */
	private boolean loadingFinished;// 是否加载完成

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, shared by both touch listeners; they stay -1
	 * until the first press and are sent with click reports.
	 */
	private float touchX = -1;
	private float touchY = -1;
	private String placementId;// 广告位ID
	private InterceptListener interactionListener = null;
	/**
	 * Time of the last accepted click, in epoch milliseconds; it starts at 0, so the first click
	 * always passes the 2-second debounce in handleClick.
	 */
	private long lastClickTime;

	public SelfBannerAd(AdRequestOwner adRequestOwner) {
		super(adRequestOwner);
	}

	@Override
	public void setBannerType(int bannerType) {

	}

	/**
	 * Needs adItem from isPlatformItem beforehand, otherwise it returns null without notifying
	 * anyone. HTML markup takes priority over the image URL, and any later call reuses the view
	 * created first.
	 */
	@Override
	public View createView(final Context context) {
		if (adItem != null) {
			AdEventTracker.trackEvent("self", placementId, "LoadAd", "banner");
			// The HTML path is used only when the flag is 1 and markup is present; otherwise the
			// image URL is tried.
			if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
				if (webView == null) {
					webView = new TAdWebView(context);
					Logger.getInstance().d("AdBannerGemini", "webview impression");
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageStarted(WebView webView, String url, Bitmap favicon) {
							Logger.getInstance().d("AdBannerGemini", "自有banner h5展示开始， url:" + url);
							super.onPageStarted(webView, url, favicon);
							// Reset so that the next onPageFinished counts as a new load and
							// notifies again.
							loadingFinished = false;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							if (adItem == null) {
								Logger.getInstance().w("AdBannerGemini", "mAdItem为空");
								return;
							}
							switch (adItem.getImg_fill_type()) {
								case 1:     //宽度撑满屏幕，高度按原比例
									RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									vParams.width = ScreenUtils.getScreenWidth();
									if (webView != null && webView.getWidth() > 0) {
										// The height keeps the page's current aspect ratio, e.g. a
										// 720x120 view on a 1080-wide screen gets 1080*120/720 =
										// 180; a view not yet measured keeps WRAP_CONTENT height.
										vParams.height = vParams.width * webView.getHeight() / webView.getWidth();
									}

									SelfBannerAd.this.webView.setLayoutParams(vParams);
									Logger.getInstance().d("AdBannerGemini", "web WRAP_CONTENT");
									break;
								case 2:          //原比例拉伸到banner大小，可能会有黑边
								case 3:         //适应长度和宽度（按宽度和高度中短/小的一边做原比例拉伸，也有可能图片会被切边）

									break;
								default:
									Logger.getInstance().w("AdBannerGemini", "自有banner h5展示finished， 无对应type");
									break;
							}

							Logger.getInstance().d("AdBannerGemini", "自有banner h5展示finished， url:" + url);
							// Guards against repeated finish callbacks for one page so onAdLoaded
							// and the impression report fire once.
							if (!loadingFinished) {
								notifyAdLoaded(2);
								loadingFinished = true;
							}
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView webView, String url) {
							if (adItem == null) {
								Logger.getInstance().w("AdBannerGemini", "mAdItem为空");
							} else if (!AdUtils.isTouchClick(adItem)) {
								if (!TextUtils.isEmpty(url)) {
									openClickUrl(context, url);
								}
								handleClick(webView);
							}
							return true;
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
							if (adItem == null) {
								Logger.getInstance().w("AdBannerGemini", "mAdItem为空");
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdUtils.isTouchClick(adItem)) {
								if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
									openClickUrl(context, request.getUrl().toString());
								}
								handleClick(view);
							}
							return true;
						}

					});
				}
				// Absolute http(s) markup is loaded as a page; anything else is treated as inline
				// HTML with no base URL.
				if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
					webView.loadUrl(adItem.getAdm());
				} else {
					Logger.getInstance().d("AdBannerGemini", "Load url:=" + adItem.getAdm());
					webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
				}
				Logger.getInstance().d("AdBannerGemini", "自有banner h5展示，url:" + adItem.getAdm());
				// Records touch position and, for touch-click items, turns ACTION_UP into a click.
				webView.setOnTouchListener(new ClickTouchListener());
				return webView;
			}
			// 加载图片
			else if (!TextUtils.isEmpty(adItem.getIurl())) {
				if (imageView == null) {
					imageView = new ImageView(context);
				}
				Logger.getInstance().d("AdBannerGemini", "自有banner 广告图片展示，url:" + adItem.getIurl());
				ImageRequest request = new ImageRequest().setListener(new DrawableResponseListener() {
					@Override
					public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
						// These fields can be cleared by destroy before the download returns. A
						// failure is reported only when the drawable itself is missing, and a
						// destroyed ad is dropped silently.
						if (imageView == null || drawable == null || adItem == null) {
							Logger.getInstance().e("AdBannerGemini", "自有banner,广告图片下载成功，但显示view或者drawable为空或mAdItem为空，imageView:" + imageView + ", drawable:" + drawable + ", mAdItem:" + adItem);
							if (drawable == null && adItem != null && adListener != null) {
								adListener.onAdFailed(new TAdError(statusCode, "image not decoded: " + adItem.getIurl()));
							}
							return;
						}
						Logger.getInstance().d("AdBannerGemini", "自有banner, 图片下载成功，填充类型为：" + adItem.getImg_fill_type());
						switch (adItem.getImg_fill_type()) {
							case 1:   //宽度撑满屏幕，高度按原比例
								ViewGroup.LayoutParams vParams = imageView.getLayoutParams();
								// Stretches to screen width with the image's ratio, e.g. a 600x150
								// drawable on a 1080-wide screen gives a height of 150*1080/600 =
								// 270; a zero width leaves the height as it was.
								vParams.width = ScreenUtils.getScreenWidth();
								int originWidth = AdUtils.getDrawableWidth(drawable, 0);
								if (originWidth > 0) {
									vParams.height = AdUtils.getDrawableHeight(drawable, 0) * vParams.width / originWidth;
								}
								Logger.getInstance().d("AdBannerGemini", "WRAP_CONTENT");
								imageView.setLayoutParams(vParams);
								break;
							case 2:            //原比例拉伸到banner大小，可能会有黑边
								// Only the scale type changes here; the layout size is left as it
								// is.
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								Logger.getInstance().d("AdBannerGemini", "CENTER_INSIDE");
								break;
							case 3:        //适应长度和宽度（按宽度和高度中短/小的一边做原比例拉伸，也有可能图片会被切边）
								// Sizes like type 1 but crops with CENTER_CROP, so edges may be
								// cut if the layout is later constrained.
								ViewGroup.LayoutParams params = imageView.getLayoutParams();
								params.width = ScreenUtils.getScreenWidth();
								int width = AdUtils.getDrawableWidth(drawable, 0);
								if (width > 0) {
									params.height = AdUtils.getDrawableHeight(drawable, 0) * params.width / width;
								}
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setLayoutParams(params);
								Logger.getInstance().d("AdBannerGemini", "CENTER_CROP");
								break;

							default:
								Logger.getInstance().w("AdBannerGemini", "自有banner, 没有匹配的填充类型");
								break;
						}
						imageView.setImageDrawable(drawable);
						// Download success is reported only after the image is set, and just
						// before the load notification.
						reportImageDownload(adItem.getIurl(), 1);
						notifyAdLoaded(1);
					}

					@Override
					protected void onError(TAdError error) {
						Logger.getInstance().e("AdBannerGemini", "自有banner 广告图片下载失败，" + error.toString());
						if (adItem == null) {
							Logger.getInstance().w("AdBannerGemini", "mAdItem为空");
							return;
						}
						reportImageDownload(adItem.getIurl(), 0);
						if (adListener != null) {
							adListener.onAdFailed(error);
						}
					}
				});
				// The listener must be attached before the request is started so no response is
				// missed.
				request.setUrl(adItem.getIurl()).netRequestPreExecute();
				// The touch listener returns false, so the click listener below still receives the
				// tap.
				imageView.setOnTouchListener(new TouchPositionListener());
				imageView.setOnClickListener(new ClickListener());
				return imageView;
			} else {
				Logger.getInstance().e("AdBannerGemini", "自有banner 无对应广告显示");
				if (adListener != null) {
					adListener.onAdFailed(TAdError.INVALID_URL);
				}
				return null;
			}
		} else {
			Logger.getInstance().e("AdBannerGemini", "自有banner AdItem为空");
			return null;
		}
	}

	/**
	 * The loaded, shown and impression events all depend on a listener being set; without one,
	 * nothing is tracked. render_type is 1 for image and 2 for HTML.
	 */
	private void notifyAdLoaded(int render_type) {
		if (adListener != null) {
			AdEventTracker.trackEvent("self", placementId, "Loaded", "banner");
			adListener.onAdLoaded();
			AdEventTracker.trackEvent("self", placementId, "Show", "banner");
			reportImpression(render_type);
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			handleClick(v);
		}

	}

	private class TouchPositionListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press position is needed; other actions pass through untouched.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getRawX();
					touchY = event.getRawY();
					break;
			}
			return false;
		}

	}

	/**
	 * 记录触摸坐标，需要时在抬起时触发点击
	 */
	private class ClickTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getRawX();
					touchY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Touch-click items count the finger lift as the click, because
					// shouldOverrideUrlLoading skips them.
					if (AdUtils.isTouchClick(adItem)) {
						handleClick(v);
					}
					break;
			}
			// Returning false leaves scrolling and link handling to the WebView.
			return false;
		}
	}

	/**
	 * 点击事件处理
	 */
	private void handleClick(final View v) {
		// Any exception on the click path is caught and printed so the tap cannot crash the host
		// view.
		try {
			if (adItem != null) {
				long currentTime = System.currentTimeMillis();
				// Debounce: with a last click at 1000 ms, a tap at 2500 ms (1500 elapsed) is
				// ignored, while one at 3001 ms (2001 elapsed) is accepted.
				if (currentTime - lastClickTime > 2 * 1000) {
					if (adItem.getClkUrlsList() != null) {
						StatisticsReporter.reportClicksAt("",
								adItem.getClkUrlsList(),
								adItem.getCacheNum(),
								touchX, touchY);
					}
					// The ad target opens before the listener's onAdClicked, and the debounce time
					// is recorded after both.
					openAdTarget(v.getContext(), adItem);
					if (adListener != null) {
						AdEventTracker.trackEvent("self", placementId, "Click", "banner");
						adListener.onAdClicked();
					}
					lastClickTime = currentTime;
					reportClick();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开网页地址
	 */
	public void openClickUrl(Context context, String clickUrl) {
		// Null context or empty URL is ignored. No intercept listener or ad item is passed, unlike
		// openAdTarget.
		if (context != null && !TextUtils.isEmpty(clickUrl)) {
			Logger.getInstance().d("AdBannerGemini", "clk url is:=" + clickUrl);
			AdUtils.openLandingUrl(context, placementId, clickUrl, null, 0, null, 1);
		}
	}

	/**
	 * 打开点击广告条目
	 */
	private void openAdTarget(Context context, AdItem adItem) {
		// A deeplink takes precedence, with the landing URL passed along too; if only a landing
		// URL exists it is opened instead, and with neither nothing happens.
		if (adItem != null && context != null) {
			if (!TextUtils.isEmpty(adItem.getDeeplink())) {


				AdUtils.openDeeplink(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, interactionListener, adItem.getWebview(), adItem, 1);
			} else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
				AdUtils.openLandingUrl(context, placementId, adItem.getLanding_url(), interactionListener, adItem.getWebview(), adItem, 1);

			}
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void loadAd() {

	}

	@Override
	public void destroy() {
		Logger.getInstance().d("AdBannerGemini", "自有banner destroy");
		// A bitmap is recycled only if it is not already recycled, and the drawable is detached in
		// both branches so the view no longer holds it.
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
			} else if (imageView != null) {
				imageView.setImageDrawable(null);
			}
		}

		imageView = null;
		adItem = null;
		if (adListener != null) {
			adListener = null;
		}
		// Stops loading before removing child views and destroying the WebView.
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		interactionListener = null;
	}

	@Override
	public boolean isPlatformItem(AdItem adItem) {
		// adItem is stored before the source check, so even a rejected item replaces the current
		// one.
		this.adItem = adItem;
		switch (adItem.getAdSource()) {
			case AD_SELF:
				return true;
		}

		return false;
	}

	@Override
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public void setAdListener(BaseAdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public void setInterceptListener(InterceptListener listener) {
		this.interactionListener = listener;
	}

	/**
	 * The impression tracker URLs are joined with no separator; with no item or trackers the
	 * result is an empty string.
	 */
	private String getImpTrackUrls() {
		StringBuilder sb = new StringBuilder();
		if (adItem != null) {
			if (adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
				for (ImptrackersBean impBean : adItem.getImptrackers()) {
					sb.append(impBean.getUrl());
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Same joining as above, applied to the click URL list.
	 */
	private String getClickTrackUrls() {
		StringBuilder sb = new StringBuilder();
		if (adItem != null) {
			if (adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
				for (ClickUrlBean clickBean : adItem.getClkUrlsList()) {
					sb.append(clickBean.getUrl());
				}
			}
		}

		return sb.toString();
	}


	/**
	 * Requires a non-null adItem for the cache number; both callers check this before notifying.
	 */
	private void reportImpression(int render_type) {
		Analytics.getInstance(10300004).track(
				"imp",
				new EventParamsBuilder()
						.putString("sdk_v", SdkInfo.getSdkVersion())
						.putString("pid", placementId)
						.putInt("net_type", NetworkTypeUtil.getNetType())
						.putString("pkg", AppContext.getContext().getPackageName())
						.putInt("ad_type", 1)
						.putInt("render", render_type)
						.putString("cache_num", adItem.getCacheNum())
						.putString("rid", "")
						.putString("track_url", getImpTrackUrls())
						.putInt("rts", -1),
				10300004
		);
	}

	/**
	 * result is 1 when the image was decoded and shown, and 0 when the download failed.
	 */
	private void reportImageDownload(String image_url, int result) {
		Analytics.getInstance(10300007).track(
				"img_download",
				new EventParamsBuilder()
						.putString("sdk_v", SdkInfo.getSdkVersion())
						.putString("pid", placementId)
						.putInt("net_type", NetworkTypeUtil.getNetType())
						.putString("rid", "")
						.putString("pkg", AppContext.getContext().getPackageName())
						.putInt("ad_type", 1)
						.putString("url", image_url)
						.putInt("result", result), //0未下载完成，1下载完成
				10300007
		);
	}

	/**
	 * The coordinates are cast to int, so they are sent as -1 when no press was recorded.
	 */
	private void reportClick() {
		Analytics.getInstance(10300005).track(
				"click",
				new EventParamsBuilder()
						.putString("sdk_v", SdkInfo.getSdkVersion())
						.putString("pid", placementId)
						.putInt("net_type", NetworkTypeUtil.getNetType())
						.putString("pkg", AppContext.getContext().getPackageName())
						.putInt("ad_type", 1)
						.putInt("x", (int) touchX)
						.putInt("y", (int) touchY)
						.putString("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight())
						.putString("dpi", "" + ScreenUtils.getDensityDpi())
						.putString("rid", "")
						.putString("track_url", getClickTrackUrls())
						.putInt("rts", -1),
				10300005
		);
	}
}
