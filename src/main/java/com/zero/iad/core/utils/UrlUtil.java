/*
 * Adds query parameters to a url through Android's Uri.Builder.
 */
package com.zero.iad.core.utils;

import android.net.Uri;

import com.zero.iad.core.bean.request.HttpProperty;

import java.util.List;

/**
 * Builds request urls.
 */
public class UrlUtil {

    /**
     * Appends each property as an encoded query parameter; a null list leaves the url as it is.
     */
    public static String appendParams(String url, List<HttpProperty> properties) {
        if (url == null || properties == null) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (HttpProperty property : properties) {
            builder.appendQueryParameter(property.getKey(), property.getValue());
        }
        return builder.build().toString();
    }
}
