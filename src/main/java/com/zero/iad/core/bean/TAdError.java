/*
 * Immutable code and message pair that listeners receive when an ad fails. The constants cover the
 * SDK's own failures with codes 100 to 112. Other errors are built on the spot, as SelfEntireAd
 * does with an image response's status code and a message naming the image url.
 */
package com.zero.iad.core.bean;

/**
 * An ad error: a code and its message. The constants are the SDK's own errors; server and HTTP
 * errors carry their own codes.
 */
public class TAdError {

    /**
     * Each constant is one shared instance. There is no equals override, so two errors with the
     * same code are different objects; compare getErrorCode, not references.
     */
    public static final TAdError UNKNOWN_ERROR = new TAdError(100, "unknown error");
    public static final TAdError NETWORK_ERROR = new TAdError(101, "network is not available");
    public static final TAdError NO_AD = new TAdError(102, "no ad");
    public static final TAdError PLATFORM_IS_NOT_EXIT = new TAdError(103, "no platform can show the ad");
    public static final TAdError SELF_AD_BE_FILTER = new TAdError(104, "the advertised app is already installed");
    public static final TAdError INVALID_URL = new TAdError(105, "the ad has neither html nor image url");
    public static final TAdError REQUEST_TIMEOUT = new TAdError(106, "request timeout");
    public static final TAdError AD_EXPIRE = new TAdError(107, "the cached ad has expired");
    public static final TAdError AD_NO_CACHED = new TAdError(108, "no cached ad");
    public static final TAdError SENSITIVE_ERROR = new TAdError(109, "the ad contains a sensitive word");
    public static final TAdError REGISTER_VIEW_ERROR = new TAdError(110, "the view cannot be registered");
    public static final TAdError ADMOB_ADLOADER_IS_NULL = new TAdError(111, "admob ad loader is null");
    public static final TAdError CONFIG_ERROR = new TAdError(112, "sdk is not initialized with an app id");

    private final int errorCode;
    private final String errorMessage;

    public TAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Puts code and message together, so a logged error shows both.
        return "TAdError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
