/*
 * Click tracker read from a bid's clktrackers array. It is read-only and Serializable with a fixed
 * version, so it travels inside an AdItem.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * A click tracker url with its macros.
 */
public class ClickUrlBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private List<TagsBean> tags;

    public String getUrl() {
        return url;
    }

    public List<TagsBean> getTags() {
        return tags;
    }
}
