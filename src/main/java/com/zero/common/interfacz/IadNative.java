/*
 * BaseNative meets both through BaseIad's getAdSource and getPriority.
 */
package com.zero.common.interfacz;

/**
 * A network's native ad as its native infos see it.
 */
public interface IadNative {
    int getAdSource();

    int getPriority();
}
