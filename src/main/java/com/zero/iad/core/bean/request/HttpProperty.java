/*
 * Immutable key and value pair, held exactly as passed to the constructor, with no encoding of its
 * own.
 */
package com.zero.iad.core.bean.request;

/**
 * One query parameter of a request url.
 */
public class HttpProperty {

    private final String key;
    private final String value;

    public HttpProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
