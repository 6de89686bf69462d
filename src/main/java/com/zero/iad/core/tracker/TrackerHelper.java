package com.zero.iad.core.tracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import com.zero.iad.core.api.AdRequestOwner;

public class TrackerHelper {
    public static void dispatchThirdEvent(WeakReference<AdRequestOwner> ownerWeakReference, HashMap<String, String> map, boolean elastic) {
        if (ownerWeakReference == null || ownerWeakReference.get() == null || !(ownerWeakReference.get() instanceof Tracker)) {
            return;
        }
        Tracker tracker = (Tracker) ownerWeakReference.get();
        tracker.trackThirdEvent(map, elastic);
    }
}
