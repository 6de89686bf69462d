/*
 * A RelativeLayout container that shows one native ad layout at a time and can lay an AdChoices
 * badge over it. addNativeAdView hides the container and detaches the supplied view from its
 * current parent. resolveView or resolveViewByType then uses the ad source or a numeric type,
 * together with stored preferences, to decide whether the badge is wanted, and the view replaces
 * the container's children with the badge added above it. The registration setters throw until an
 * addNativeAdView call has passed its checks. The ImageView setters fill the icon and cover
 * images, dropping downloads that finish after a newer ad was bound, and release clears the
 * children and destroys nativeAdView.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.NativeAdLoader;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.utils.Logger;
import com.transsion.core.utils.SharedPreferencesUtil;

public class TAdNativeView extends RelativeLayout {
    /**
     * Use for google add
     */
    private UnifiedNativeAdView nativeAdView;
    /**
     * Becomes true after the argument checks in either addNativeAdView variant. Nothing here
     * resets it, not even release.
     */
    private boolean adAttached;
    /**
     * Kept across calls. resolveView changes it only for FAN and SELF sources, and
     * resolveViewByType only for types 2 and 3, so any other source or type keeps the value left
     * by the previous ad.
     */
    private boolean showAdChoices;
    /**
     * URLs of the latest icon and image asked for; a download still pending for an earlier ad is
     * not shown.
     */
    private String iconUrl;
    private String imageUrl;

    public TAdNativeView(Context context) {
        this(context, null);
    }

    public TAdNativeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TAdNativeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        adAttached = false;
        showAdChoices = false;
    }

    /**
     * Decodes the badge bitmap on every call and pins it to the top-left corner. It is added after
     * the ad view, and RelativeLayout draws later children on top, so the badge covers the ad.
     */
    private void addAdChoicesIcon() {
        ImageView adChoicesView = new ImageView(getContext().getApplicationContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.ad_choices);
        adChoicesView.setImageBitmap(bitmap);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        addView(adChoicesView, lp);
    }

    public final void setHeadlineView(View headlineView) {
        // Every registration setter makes this same attachment check. When nativeAdView is null,
        // the call does nothing more.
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

    public final void setIconView(View iconView) {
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

    public final void setIconView(final ImageView iconView, TAdNativeInfo adInfo) {
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup cannot be null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null == iconView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null == adInfo) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        // Clearing the view first keeps the previous ad's icon from staying visible while a
        // download runs. iconUrl is updated before any request starts, so it names the latest ad's
        // icon, or null when that ad has none.
        iconView.setImageDrawable(null);

        final TAdNativeInfo.Image icon = adInfo.getIconImage();
        iconUrl = null == icon ? null : icon.getUrl();
        if (null != icon) {
            if (null != icon.getDrawable()) {
                iconView.setImageDrawable(icon.getDrawable());
            } else {
                if (!TextUtils.isEmpty(icon.getUrl())) {
                    new ImageRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                            // Example: ad A starts a download of URL a, then ad B is bound and
                            // iconUrl becomes b. When a's download finishes, a does not equal b,
                            // so the drawable is dropped.
                            if (null != drawable && icon.getUrl().equals(iconUrl)) {
                                Logger.getInstance().d("TAdNativeView", "download icon Success.");
                                iconView.setImageDrawable(drawable);
                            }

                        }

                        @Override
                        protected void onError(TAdError error) {
                            // On failure the view keeps the cleared, empty drawable and stays
                            // visible; nothing is hidden here.
                            Logger.getInstance().e("TAdNativeView", "download icon failed.");
                        }
                    }).setUrl(icon.getUrl()).netRequestPreExecute();
                }
            }
        }

        // Registration happens at once, before any download finishes.
        if (null != nativeAdView) {
            nativeAdView.setIconView(iconView);
        }
    }

    /**
     * Ad Body view. Optional.
     */
    public final void setBodyView(View bodyView) {
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null != nativeAdView) {
            nativeAdView.setBodyView(bodyView);
        }
    }

    public final void setImageView(View imageView) {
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

    public final void setImageView(final ImageView imageView, TAdNativeInfo adInfo) {
        if (!adAttached) {
            throw new IllegalStateException("ViewGroup is null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (null == imageView) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (null == adInfo) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        // Same flow as the icon method, with imageUrl as the marker for the latest request; a
        // failed download leaves the view empty.
        imageView.setImageDrawable(null);

        final TAdNativeInfo.Image image = adInfo.getImage();
        imageUrl = null == image ? null : image.getUrl();
        if (null != image) {
            if (null != image.getDrawable()) {
                imageView.setImageDrawable(image.getDrawable());
            } else {
                if (!TextUtils.isEmpty(image.getUrl())) {
                    new ImageRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                            if (null != drawable && image.getUrl().equals(imageUrl)) {
                                Logger.getInstance().d("TAdNativeView", "download Image Success.");
                                imageView.setImageDrawable(drawable);
                            }
                        }

                        @Override
                        protected void onError(TAdError error) {
                            Logger.getInstance().e("TAdNativeView", "download Image failed.");
                        }
                    }).setUrl(image.getUrl()).netRequestPreExecute();
                }
            }
        }

        if (null != nativeAdView) {
            nativeAdView.setImageView(imageView);
        }
    }

    public void addNativeAdView(View v, TAdNativeInfo adInfo) {
        addNativeAdView(v, adInfo, null);
    }

    /**
     * @param v      target ad view
     * @param adInfo ad info
     */
    public void addNativeAdView(View v, TAdNativeInfo adInfo, NativeAdLoader nativeAdLoader) {
        // The container is hidden first, and this method never makes it visible again.
        setVisibility(View.GONE);
        if(nativeAdView != null) {
            nativeAdView = null;
        }
        // A view that still has a parent cannot be added to another one, so this detaches v by
        // clearing its parent. Any siblings of v in that parent are removed as well.
        if(v.getParent() != null) {
            ((ViewGroup)v.getParent()).removeAllViews();
        }
        View adView = resolveView(v, adInfo);
        // Set only once the arguments passed, so a failed call leaves the setters throwing.
        adAttached = true;
        // On this path adView is never null, because resolveView returns v after its checks. The
        // null case applies to addNativeAdView(View, int).
        if(adView != null) {
            removeAllViews();
            addView(adView);
            Logger.getInstance().d("TAdNativeView", "add view");
            // This is tested after addView so the badge is placed above the ad. The value may come
            // from this call's resolveView or from an earlier call.
            if(showAdChoices) {
                addAdChoicesIcon();
            }
        }
    }

    public void setNativeAd(View adView, TAdNativeInfo adInfo, NativeAdLoader nativeAdLoader) {
    }

    /**
     * Decides from the ad source and stored preferences whether the AdChoices icon is shown.
     */
    private View resolveView(View v, TAdNativeInfo adInfo) {
        // All preference reads share one try block. If any read throws, all three keys are
        // removed, so later reads get the default 0 and the badge stays off for FAN and SELF until
        // the keys are stored again.
        if(adInfo == null){
            throw new IllegalStateException("TAdNativeInfo is null");
        }

        if (null == v) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }

        AdSource src = adInfo.getSource();

        try {
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("admob", 0);
            if (AdSource.AD_ADMOB == src) {
                // AdMob: showAdChoices is left unchanged
            } else if(AdSource.AD_FAN == src) {
                // Only a stored value of exactly 1 turns the badge on. The default of 0 for a
                // missing key, or any other number, turns it off.
                showAdChoices = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("fan", 0) == 1;

            } else if(AdSource.AD_SELF == src) {
                showAdChoices = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("self", 0) == 1;
            }
        } catch (Exception e) {
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("fan");
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("admob");
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("self");
            e.printStackTrace();
            Logger.getInstance().d("TAdNativeView","get native view is error");
        }

        return v;
    }

    /**
     * Uses the same preference logic as resolveView, but keyed by a numeric type instead of the ad
     * source. Type 100 returns null, 2 reads the fan key, 3 reads the self key, and any other type
     * leaves showAdChoices unchanged.
     */
    private View resolveViewByType(View v, int type) {
        if (null == v) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }

        try {
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("admob", 0);
            if (100 == type) {
                v = null;
            } else if(2 == type) {
                showAdChoices = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("fan", 0) == 1;

            } else if(3 == type) {
                showAdChoices = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getInt("self", 0) == 1;
            }
        } catch (Exception e) {
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("fan");
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("admob");
            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("self");
            e.printStackTrace();
            Logger.getInstance().d("TAdNativeView","get native view is error");
        }

        return v;
    }

    public void addNativeAdView(View v, int type) {
        setVisibility(View.GONE);
        if(nativeAdView != null) {
            nativeAdView = null;
        }
        if(v.getParent() != null) {
            ((ViewGroup)v.getParent()).removeAllViews();
        }
        // For type 100 adView is null. The container then keeps its previous children and stays
        // hidden, yet adAttached still becomes true and v has already been taken from its old
        // parent.
        View adView = resolveViewByType(v,type);
        adAttached = true;
        if(adView != null) {
            removeAllViews();
            addView(adView);
            Logger.getInstance().d("TAdNativeView", "add view");
            if(showAdChoices) {
                addAdChoicesIcon();
            }
        }
    }

    /**
     * Removes this container's children, then empties and destroys nativeAdView if it is set and
     * clears the field. adAttached and showAdChoices keep their values.
     */
    public final void release() {
        removeAllViews();
        if (null != nativeAdView) {
            nativeAdView.removeAllViews();
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }
}
