/*
 * Interstitial loader contract adding a context, a loaded check and show.
 */
package com.zero.iad.core.api;

import android.content.Context;

public interface InterstitialPlatform extends AdPlatform{

    void setContext(Context context);
    boolean isLoaded();
    void show();
    
}
