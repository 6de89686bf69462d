package com.zero.iad.core.compatible;

/**
 * A loaded ad as handed to BaseAdListener.onAdLoadedAd.
 */
public interface Ad {
}
