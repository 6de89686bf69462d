/*
 * Each call looks up ConnectivityManager again and asks it for the active network; a missing
 * service or no active network counts as disconnected. isNetworkConnected is an alias of
 * isNetworkAvailable, which also needs isConnected to be true, so a network that is still
 * connecting reports false.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.AppContext;

/**
 * The active network, as ConnectivityManager reports it.
 */
public class NetworkChecker {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /** The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE, ...), or -1. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }
}
