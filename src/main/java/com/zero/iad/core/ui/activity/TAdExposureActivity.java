/*
 * On start the toolbar views are bound, then loadPage reads the intent extras. loadPage either
 * hands the link to the store app or sets up the WebView with a progress client and a navigation
 * client. Every navigation goes through handleUrl, which reloads http and https URLs in place and
 * sends other schemes to outside apps. The toolbar and popup menu act on the WebView's current
 * URL. The back key walks the WebView history before leaving.
 */
package com.zero.iad.core.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.core.AppContext;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.core.utils.ToastUtils;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * In-app browser for ad landing pages. It loads the "url" extra in a WebView, with refresh, close
 * and an overflow menu. With webViewFlag 2 and a store web URL, it hands off to the store app and
 * closes instead, or shows the page when the store app is missing.
 */
public class TAdExposureActivity extends Activity implements View.OnClickListener {
    private ProgressBar progressBar;
    private WebView webView;
    private TextView titleView;
    private TextView urlView;
    private View anchorLine;
    private ImageView moreButton;
    private String placementId;
    private int adType;
    private AdItem adItem;
    /**
     * Only read and reset to false in onPageFinished; while false, each finished page updates the
     * title, URL text and progress bar.
     */
    private boolean pageLoadSkipped = false;
    /**
     * The order must match the positions handled in the popup's item switch: 0 copy, 1 open in a
     * browser, 2 share.
     */
    private String[] menuItems = {"Copy link", "Open in Chrome", "Share Link"};
    /**
     * Fetched from the system on the first copy and reused afterwards.
     */
    private ClipboardManager clipboardManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tad_exposure_activity);
        bindViews();
        loadPage();
    }

    private void bindViews() {
        ImageView refresh = findViewById(R.id.ib_refresh);
        ImageView close = findViewById(R.id.ib_close);
        moreButton = findViewById(R.id.ib_more);
        progressBar = findViewById(R.id.pb_progress);
        titleView = findViewById(R.id.tv_title);
        urlView = findViewById(R.id.tv_url);
        anchorLine = findViewById(R.id.vw_line);
        refresh.setOnClickListener(this);
        close.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void loadPage() {
        String url = getIntent().getStringExtra("url");
        // A missing flag means 1, which always shows the page in the WebView.
        int webViewFlag = getIntent().getIntExtra("webViewFlag", 1);
        placementId = getIntent().getStringExtra("placementId");
        String cId = getIntent().getStringExtra("cId");
        adType = getIntent().getIntExtra("adType", -1);
        // This AdItem holds only cId and adType, which is all reportExternalOpen gets here.
        adItem = new AdItem();
        adItem.setcId(cId);
        adItem.setAdType(adType);
        if (webViewFlag == 2 && null != url
                && url.startsWith("https://play.google.com/store/apps/")) {
            String replaceUrl = url.replaceAll("https://play.google.com/store/apps/", "market://");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replaceUrl));
                // Pinning the store package means only that app handles the link. If it is
                // missing, startActivity throws and the catch shows the web page instead.
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                // Reached only if startActivity did not throw, so only a real hand-off is
                // reported.
                AdUtils.reportExternalOpen(placementId, replaceUrl, adItem);
                finish();
            } catch (Exception e) {
                // Setting the flag to 1 makes the second loadPage call take the WebView branch, so
                // this recursion happens at most once.
                getIntent().putExtra("webViewFlag", 1);
                loadPage();
            }
        } else {
            // The WebView is looked up only on this branch, so after a store hand-off webView
            // stays null; onDestroy checks for that.
            webView = findViewById(R.id.wv_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden. Any lower value shows it again if hidden, which
                    // also covers a refresh or a new navigation.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (View.GONE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    LogUtils.error("TAdExposureActivity", "search url=" + url);
                    return handleUrl(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                    // Below API 21, or with a null request or empty URL, true is returned and the
                    // navigation is dropped without loading anything.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                        LogUtils.error("TAdExposureActivity", "search url=" + request.getUrl().toString());
                        return handleUrl(view, request.getUrl().toString());
                    } else {
                        return true;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!pageLoadSkipped) {
                        Logger.getInstance().d("TAdExposureActivity", "onPageFinished:" + webView.getUrl());
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        String title = view.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            titleView.setText(title);
                        }
                        if (!TextUtils.isEmpty(view.getUrl())) {
                            urlView.setText(view.getUrl());
                        }
                    }
                    pageLoadSkipped = false;
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    Logger.getInstance().d("TAdExposureActivity", "sslerror " + error.getPrimaryError());
                    // the default implementation cancels the load
                    super.onReceivedSslError(view, handler, error);
                }
            });
            // Right after loadUrl the page title is usually empty, so the URL is shown as the
            // title until onPageFinished sets the real one.
            webView.loadUrl(url);
            if (webView != null && titleView != null && urlView != null) {
                if (!TextUtils.isEmpty(webView.getTitle())) {
                    titleView.setText(webView.getTitle());
                } else {
                    titleView.setText(webView.getUrl());
                }
                urlView.setText(webView.getUrl());
            }
        }
    }

    /**
     * Always returns true, so the WebView never navigates on its own. http and https URLs, and
     * null, are loaded back into the view; every other scheme is sent outside. Errors from parsing
     * or launching are swallowed.
     */
    public boolean handleUrl(WebView view, String url) {
        Logger.getInstance().e("TAdExposureActivity", "search url=" + url);
        if (url != null && !url.startsWith("http:")
                && !url.startsWith("https:")) {
            try {
                if (url.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    List<ResolveInfo> resolves = AppContext.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (resolves.size() > 0) {
                        AppContext.getContext().startActivity(intent);
                    }
                } else {
                    // Other schemes open with ACTION_VIEW. If nothing handles them, startActivity
                    // throws and the catch blocks skip the report below.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    AdUtils.reportExternalOpen(placementId, url, adItem);
                }
            } catch (URISyntaxException e) {
            } catch (Exception e) {
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and only when it was created on the
        // WebView branch.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh shows the progress bar at once; the chrome client hides it again at 100.
        if (id == R.id.ib_refresh) {
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
        }
        if (id == R.id.ib_close) {
            finish();
        } else if (id == R.id.ib_more) {
            // The overflow menu is inflated fresh on each tap into a popup showing menuItems.
            final View view = getLayoutInflater().inflate(R.layout.ad_popup_window, null);
            ListView listView = view.findViewById(R.id.lsvMore);
            if (listView != null) {
                MoreMenuAdapter adapter = new MoreMenuAdapter(this, Arrays.asList(menuItems));
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // The current page is copied as a URI clip, and a toast confirms
                                // success.
                                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                    if (null == clipboardManager) {
                                        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    }
                                    if (null != clipboardManager) {
                                        Uri copyUri = Uri.parse(webView.getUrl());
                                        ClipData clipData = ClipData.newUri(getContentResolver(), "URI", copyUri);
                                        clipboardManager.setPrimaryClip(clipData);
                                        ToastUtils.show("copy success");
                                    }
                                }
                                break;
                            case 1:
                                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                    // When AdUtils finds its browser app installed the URL goes
                                    // there; otherwise AdUtils.openDeeplink opens it with this
                                    // placement and ad type.
                                    if (AdUtils.isChromeInstalled(TAdExposureActivity.this)) {
                                        AdUtils.openInChrome(TAdExposureActivity.this, webView.getUrl());
                                    } else {
                                        AdUtils.openDeeplink(TAdExposureActivity.this, placementId, "", webView.getUrl(), 1, null, 0, null, adType);
                                    }
                                }
                                break;
                            case 2:
                                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                    // Sends the URL as plain text through a system chooser.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                                    startActivity(Intent.createChooser(intent, "Share link"));
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
                // The popup is 160 dp wide, and the x offset right-aligns it under anchorLine. For
                // example, a 1080 px screen at 3x density gives 160 dp = 480 px and an offset of
                // 600.
                PopupWindow popWnd = new PopupWindow(view, ScreenUtils.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                popWnd.setAnimationStyle(R.style.popup_window_anim);//设置动画效果
                popWnd.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
                // Focusable plus outside-touchable lets a tap outside the popup close it.
                popWnd.setFocusable(true);
                popWnd.setOutsideTouchable(true);
                popWnd.update();
                popWnd.showAsDropDown(anchorLine, ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(160.0F), 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; the activity closes only when there is no
        // page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
