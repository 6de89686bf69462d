/*
 * Lets each part of an upload record write its own fields into one shared JSONObject.
 */
package com.transsion.athena.entry.data;

import org.json.JSONObject;

public interface JsonFiller {
    void fillJson(final JSONObject jsonObject);
}
