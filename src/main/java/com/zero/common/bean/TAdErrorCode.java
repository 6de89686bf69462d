/*
 * Immutable code-and-message value. The constants are shared instances, reused wherever that
 * failure is reported; for example, BaseIad.onTimeOut passes NETWORK_TIMEOUT_ERROR and RequestBase
 * passes NETWORK_ERROR.
 */
package com.zero.common.bean;

/**
 * An error of the mediation SDK or of an ad network: a code and a message. The constants are the
 * SDK's own errors; network and server errors carry the code and message they were given.
 */
public class TAdErrorCode {
    /**
     * The SDK's own codes run from 6001 to 6009, one per constant; a network or server code goes
     * through the public constructor unchanged.
     */
    public static final TAdErrorCode NETWORK_ERROR = new TAdErrorCode(6001, "network is not available");
    public static final TAdErrorCode RESPONSE_ERROR = new TAdErrorCode(6002, "response is empty or cannot be read");
    public static final TAdErrorCode HTTP_FRAME_ERROR = new TAdErrorCode(6003, "request could not be sent");
    public static final TAdErrorCode HTTP_RESPONSE_ERROR = new TAdErrorCode(6004, "http response error");
    public static final TAdErrorCode AD_TYPE_ERROR = new TAdErrorCode(6005, "ad type is not supported by this slot");
    public static final TAdErrorCode MEDIATION_CLOSE_ERROR = new TAdErrorCode(6006, "ads are switched off by the media config");
    public static final TAdErrorCode NETWORK_TIMEOUT_ERROR = new TAdErrorCode(6007, "load timed out");
    public static final TAdErrorCode NO_FB = new TAdErrorCode(6008, "facebook app is not installed");
    public static final TAdErrorCode SENSITIVE_ERROR = new TAdErrorCode(6009, "ad is filtered for sensitive words or missing material");

    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Compare errors by this value: no equals is defined, so a new TAdErrorCode with the same code
     * is not equal to the constant.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Prints both fields; for example, NETWORK_TIMEOUT_ERROR prints
        // TAdErrorCode{errorCode=6007, errorMessage='load timed out'}.
        return "TAdErrorCode{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
