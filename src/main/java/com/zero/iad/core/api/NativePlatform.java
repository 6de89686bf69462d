package com.zero.iad.core.api;

import android.view.View;

import com.zero.iad.core.bean.TAdNativeInfo;

import java.util.List;

/**
 * registerView starts impression and click handling; unregisterView2 detaches views.
 */
public interface NativePlatform extends AdPlatform{

    void registerView(View view, List<View> clickableViews, TAdNativeInfo nativeInfo);

    void unregisterView2(TAdNativeInfo nativeInfo);

}
