/*
 * A WebView that sets itself up for ad pages in every constructor. JavaScript is on, pages are
 * scaled to fit the screen, scrollbars and over-scroll are off, and media may play without a user
 * gesture where the platform allows it.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TAdWebView extends WebView {

    public TAdWebView(Context context) {
        this(context, null);
    }

    public TAdWebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TAdWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        configureSettings();
    }

    private void configureSettings() {

        WebSettings webSettings = getSettings();

        //javascript设置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);

        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so this check keeps older
        // devices from calling a method they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        setWebChromeClient(new WebChromeClient());
    }
}
