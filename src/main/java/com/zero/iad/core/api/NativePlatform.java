package com.zero.iad.core.api;

import android.view.View;

import com.zero.iad.core.bean.TAdNativeInfo;

import java.util.List;

/**
 * registerView starts impression and click handling; unregisterView detaches views.
 */
public interface NativePlatform extends AdPlatform{

    void registerView(View view, List<View> clickableViews, TAdNativeInfo nativeInfo);

    void unregisterView(TAdNativeInfo nativeInfo);

}
