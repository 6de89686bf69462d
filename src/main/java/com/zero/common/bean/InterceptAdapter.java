package com.zero.common.bean;

/**
 * Handed to TAdAllianceListener.onClickIntercept when a click may be intercepted.
 */
public class InterceptAdapter {
}
