/*
 * Both methods read the default Locale on each call, so a change of system language shows on the
 * next call.
 */
package com.zero.iad.core.utils;

import java.util.Locale;

/**
 * The device's language settings.
 */
public class SystemInfo {

    /**
     * The language, e.g. "en".
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Language and country, e.g. "en-US".
     */
    public static String getFullLocale() {
        return Locale.getDefault().toLanguageTag();
    }
}
