/*
 * Read-only key and value of a tracker macro, filled from JSON. It is Serializable with a fixed
 * version, so it travels with its tracker inside an AdItem.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;

/**
 * A macro of a tracker url: key "ts" replaces value by the time, value "x,y" marks "=xy" for the
 * click position.
 */
public class TagsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
