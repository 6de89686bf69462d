/*
 * Native listener adding source-tagged callbacks for a loaded info list, an error and a failure,
 * each empty by default.
 */
package com.zero.iad.core.api;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;

import java.util.ArrayList;

public class NativeListener extends BaseAdListener {
    public void onNativeLoaded(ArrayList<TAdNativeInfo> nativeAdInfos, String source) {
    }

    public void onNativeError(String source) {
    }

    public void onNativeFailed(TAdError error, String source) {
    }
}
