/*
 * Keeps one list per slot id; both methods hold the instance lock, so puts and takes from several
 * threads do not interleave.
 */
package com.zero.mediation.bean;

import com.zero.common.interfacz.Iad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loaded ads kept per slot for a later load of the slot, oldest first.
 */
public class AdCache<T extends Iad> {
    private final HashMap<String, List<T>> cache = new HashMap<>();

    public synchronized void putCache(String slotId, T ad) {
        List<T> ads = cache.get(slotId);
        if (ads == null) {
            ads = new ArrayList<>();
            cache.put(slotId, ads);
        }
        // Duplicates are kept: the same ad put twice can be taken twice.
        ads.add(ad);
    }

    /**
     * Takes the slot's first unexpired ad out of the cache, destroying the expired ones before it;
     * null when there is none.
     */
    public synchronized T getCache(String slotId) {
        List<T> ads = cache.get(slotId);
        if (ads == null) {
            return null;
        }
        Iterator<T> iterator = ads.iterator();
        while (iterator.hasNext()) {
            T ad = iterator.next();
            // Each ad is removed before it is checked, so an expired ad never stays behind:
            // [expired A, B, C] destroys A, returns B and leaves C.
            iterator.remove();
            if (!ad.isExpired()) {
                return ad;
            }
            ad.destroyAd();
        }
        return null;
    }
}
