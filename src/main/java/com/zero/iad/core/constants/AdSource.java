/*
 * AdItem.getAdSource maps source 1, 2 and 3 to AD_SELF, AD_ADMOB and AD_FAN.
 */
package com.zero.iad.core.constants;

/**
 * Which platform serves an ad: the SDK's own ad server, Facebook or AdMob.
 */
public enum AdSource {
    AD_SELF, AD_FAN, AD_ADMOB
}
