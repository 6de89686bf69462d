/*
 * Abstract holder that pairs a network's native ad object of type T with the adapter that loaded
 * it. Subclasses answer expiry, destruction and the material checks for their network.
 * TAdNativeInfo combines the material answers in its own isMaterielValid.
 */
package com.zero.common.bean;

import com.zero.common.interfacz.IadNative;

/**
 * A network's native ad object inside a TAdNativeInfo, with the network's own answers on expiry
 * and material, and the adapter (IadNative) that loaded it.
 */
public abstract class NativeAdWrapper<T> {
    private final T nativeAd;
    private final IadNative iadNative;

    public NativeAdWrapper(T nativeAd, IadNative iadNative) {
        this.nativeAd = nativeAd;
        this.iadNative = iadNative;
    }

    public T getNativeAd() {
        return nativeAd;
    }

    public abstract boolean isExpired();

    public abstract void destroy();

    public abstract boolean isMaterielValid();

    public abstract boolean isIconValid();

    public abstract boolean isImageValid();
}
