/*
 * A RelativeLayout container that hosts a caller-supplied native ad layout and helps fill it.
 * addNativeAdView checks the ad and view through resolveView, marks the container attached, and
 * replaces its children with the view. The view-registration setters throw until that call has
 * passed its checks, and they forward to nativeAdView only when that field is set. filLIcon and
 * fillImageView do not need attachment. They put the ad's icon or cover image into an ImageView,
 * either from a ready drawable or by downloading from its URL, and hide the view when the ad has
 * no such image.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.utils.Logger;

public class TAdNativeClean extends RelativeLayout {
    /**
     * Use for google add
     */
    private UnifiedNativeAdView nativeAdView;
    /**
     * True once addNativeAdView has passed its argument checks; the view-registration setters
     * throw while it is false. Nothing here sets it back to false.
     */
    private boolean adAttached;
    private Context mContext;
    /**
     * Set from the matchParent XML attribute or by setMatchParent, with false as the default.
     */
    private Boolean matchParent;

    public TAdNativeClean(Context context) {
        this(context, null);
    }

    public TAdNativeClean(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TAdNativeClean(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        adAttached = false;
        matchParent = false;
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TAdNativeCleanAttr);
        // getIndexCount covers only attributes actually given in the XML, so the false default
        // stays when matchParent is absent.
        for (int j = 0; j < typedArray.getIndexCount(); j++) {
            if (typedArray.getIndex(j) == R.styleable.TAdNativeCleanAttr_matchParent) {
                matchParent = typedArray.getBoolean(R.styleable.TAdNativeCleanAttr_matchParent, false);
            }
        }
        // Returns the pooled TypedArray; this must come after the last read from it.
        typedArray.recycle();
    }

    public void setMatchParent(Boolean matchParent) {
        this.matchParent = matchParent;
    }

    /**
     * Returns null for AdMob ads, otherwise the given view.
     */
    private View resolveView(View v, TAdNativeInfo adInfo) {
        // The ad is checked before the view, so when both are null the message names
        // TAdNativeInfo.
        if(adInfo == null){
            throw new IllegalStateException("TAdNativeInfo is null");
        }
        if (null == v) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }
        AdSource src = adInfo.getSource();
        if (AdSource.AD_ADMOB == src) {
            return null;
        }
        return v;
    }

    public final void setHeadlineView(View headlineView) {
        // Every registration setter makes this same attachment check. When nativeAdView is null,
        // the call returns without doing anything more.
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null != nativeAdView) {
            nativeAdView.setHeadlineView(headlineView);
        }
    }

    public final void setCallToActionView(View callToAction) {
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null != nativeAdView) {
            nativeAdView.setCallToActionView(callToAction);
        }
    }

    /**
     * Tries the icon sources in order. A ready drawable is used at once, otherwise a non-empty URL
     * starts an asynchronous ImageRequest, and an ad with no icon hides the view. An icon with
     * neither a drawable nor a URL leaves the view untouched.
     */
    public final void filLIcon(final ImageView iconView, TAdNativeInfo adInfo) {
        if (null == iconView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null == adInfo) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }
        TAdNativeInfo.Image icon = adInfo.getIconImage();
        if (null != icon) {
            if (null != icon.getDrawable()) {
                iconView.setImageDrawable(icon.getDrawable());
            } else {
                if (!TextUtils.isEmpty(icon.getUrl())) {
                    new ImageRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                            // A successful response with a null drawable changes nothing; only
                            // onError hides the view.
                            if (null != drawable) {
                                Logger.getInstance().d("TAdNativeClean", "download icon Success.");
                                iconView.setImageDrawable(drawable);
                            }

                        }

                        @Override
                        protected void onError(TAdError error) {
                            Logger.getInstance().e("TAdNativeClean", "download icon failed.");
                            // Hiding the view on failure also makes a later setIconView call
                            // return early for this view.
                            iconView.setVisibility(View.GONE);
                        }
                    }).setUrl(icon.getUrl()).netRequestPreExecute();
                }
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public final void setImageView(View imageView) {
        // A view already hidden, for example by fillImageView after a missing image or failed
        // download, returns before the attachment check, so it is neither registered nor does it
        // throw. A null view passes this test and reaches the checks below.
        if(imageView != null && imageView.getVisibility()==View.GONE){
              return;
        }
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null == imageView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null != nativeAdView) {
            nativeAdView.setImageView(imageView);
        }
    }

    /**
     * Fills the ad's cover image into the given {@link ImageView}, hiding the view when the ad has no image.
     */
    public final void fillImageView(final ImageView imageView, TAdNativeInfo adInfo) {
        if (null == imageView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null == adInfo) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        // Uses the same order as filLIcon: ready drawable, then a download from a non-empty URL,
        // then hiding when getImage returns null. The download callback runs later, so the view
        // may be filled or hidden after this method has returned.
        TAdNativeInfo.Image image = adInfo.getImage();
        if (null != image) {
            if (null != image.getDrawable()) {
                imageView.setImageDrawable(image.getDrawable());
            } else {
                if (!TextUtils.isEmpty(image.getUrl())) {
                    new ImageRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                            if (null != drawable) {
                                Logger.getInstance().d("TAdNativeClean", "download icon Success.");
                                imageView.setImageDrawable(drawable);
                            }
                        }

                        @Override
                        protected void onError(TAdError error) {
                            Logger.getInstance().e("TAdNativeClean", "download icon failed.");
                            imageView.setVisibility(View.GONE);
                        }
                    }).setUrl(image.getUrl()).netRequestPreExecute();
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public final void setIconView(View iconView) {
        // As in setImageView, a GONE icon view returns before any check. This pairs with filLIcon
        // hiding the view when the ad has no icon.
        if(iconView != null && iconView.getVisibility()==View.GONE){
            return;
        }
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup cannot be null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null == iconView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null != nativeAdView) {
            nativeAdView.setIconView(iconView);
        }
    }

    /**
     * Ad Body view. Optional.
     */
    public final void setBodyView(View bodyView) {
        // This method has no null check, unlike setImageView and setIconView, so a null body view
        // is passed on unchanged when nativeAdView is set.
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null != nativeAdView) {
            nativeAdView.setBodyView(bodyView);
        }
    }

    /**
     * @param v      target ad view
     * @param adInfo ad info
     */
    public void addNativeAdView(View v, TAdNativeInfo adInfo) {
        // The flag is set after the argument checks, so it stays false when resolveView throws.
        View adView = resolveView(v, adInfo);
        adAttached = true;
        // Drops any earlier ad layout before the new one is added.
        this.removeAllViews();
        this.addView(adView);
    }
}
