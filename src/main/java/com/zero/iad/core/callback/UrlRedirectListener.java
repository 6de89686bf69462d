/*
 * Callback that receives the store URI a redirect chain resolves to.
 */
package com.zero.iad.core.callback;

public interface UrlRedirectListener {
    void onRedirect(String url);
}
