/*
 * The empty-string default of getString marks a missing id. synchronized makes concurrent first
 * calls in one process create and store a single UUID.
 */
package com.transsion.core.utils;

import java.util.UUID;

/**
 * The install's virtual id: a random UUID made once and kept in shared preferences.
 */
public class VidHelper {

    public static synchronized String getVid() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance("core_vid");
        String vid = prefs.getString("vid");
        if (vid.isEmpty()) {
            vid = UUID.randomUUID().toString();
            prefs.putString("vid", vid);
        }
        return vid;
    }
}
