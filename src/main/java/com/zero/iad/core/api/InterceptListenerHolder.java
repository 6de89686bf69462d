/*
 * Lets a type be given an InterceptListener.
 */
package com.zero.iad.core.api;

public interface InterceptListenerHolder {
    void setInterceptListener(InterceptListener interceptListener);
}
