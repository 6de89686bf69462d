package com.zero.iad.core;

/**
 * The SDK's resources by kind, as the views and activities name them (ids from R).
 */
public final class AdResources {

    public static final class Layout {
        public static final int interstitial_ad = R.layout.interstitial_ad;
        public static final int tad_exposure_activity = R.layout.tad_exposure_activity;
        public static final int ad_popup_window = R.layout.ad_popup_window;
    }

    public static final class Id {
        public static final int interstitial_imageview = R.id.interstitial_imageview;
        public static final int interstitial_webview = R.id.interstitial_webview;
        public static final int interstitial_img = R.id.interstitial_img;
        public static final int webview = R.id.webview;
        public static final int ib_refresh = R.id.ib_refresh;
        public static final int ib_close = R.id.ib_close;
        public static final int ib_more = R.id.ib_more;
        public static final int pb_progress = R.id.pb_progress;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_url = R.id.tv_url;
        public static final int vw_line = R.id.vw_line;
        public static final int wv_webview = R.id.wv_webview;
        public static final int lsvMore = R.id.lsvMore;
    }

    public static final class DimenRes {
        public static final int count_time_view_width = R.dimen.count_time_view_width;
        public static final int count_time_view_height = R.dimen.count_time_view_height;
        public static final int count_time_view_margin_top = R.dimen.count_time_view_margin_top;
        public static final int count_time_view_margin_right = R.dimen.count_time_view_margin_right;
        public static final int ad_mark_margin_start = R.dimen.ad_mark_margin_start;
        public static final int ad_mark_margin_top = R.dimen.ad_mark_margin_top;
        public static final int skip_view_width = R.dimen.skip_view_width;
        public static final int skip_view_height = R.dimen.skip_view_height;
    }

    public static final class DrawableRes {
        public static final int ad_icon = R.drawable.ad_icon;
        public static final int ad_choices = R.drawable.ad_choices;
    }

    public static final class Style {
        public static final int popup_window_anim = R.style.popup_window_anim;
    }

    public static final class Styleable {
        public static final int[] TAdEntireView = R.styleable.TAdEntireView;
        public static final int TAdEntireView_entireId = R.styleable.TAdEntireView_entireId;
        public static final int TAdEntireView_adw = R.styleable.TAdEntireView_adw;
        public static final int TAdEntireView_adh = R.styleable.TAdEntireView_adh;
        public static final int[] TAdNativeCleanAttr = R.styleable.TAdNativeCleanAttr;
        public static final int TAdNativeCleanAttr_matchParent = R.styleable.TAdNativeCleanAttr_matchParent;
    }
}
