package com.zero.adx.constant;

/**
 * Error of an ADX request: a code and a message. HTTP failures carry the HTTP status code.
 */
public class TAdErrorCode {
    public static final TAdErrorCode NETWORK_ERROR = new TAdErrorCode(10001, "network is not available");
    public static final TAdErrorCode HTTP_RESPONSE_ERROR = new TAdErrorCode(10002, "http response is empty");

    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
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
        return "TAdErrorCode{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
