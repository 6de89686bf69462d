// Stand-in for Facebook Audience Network's NativeAdListener (com.facebook.ads, served only as an AAR): a native ad's events.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
