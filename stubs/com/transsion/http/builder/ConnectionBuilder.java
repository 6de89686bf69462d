// Stand-in for the maker's HTTP client library (com.transsion.http): the older setter-style
// builder of a GET.
package com.transsion.http.builder;

import com.transsion.http.HttpRequest;

/**
 * Forwards each setter to a RequestBuilder.Get, whose defaults (15-second timeouts, no caching, no
 * logging) cover any value left unset.
 */
public class ConnectionBuilder {

    private final RequestBuilder.Get get = new RequestBuilder.Get();

    public ConnectionBuilder setUrl(String url) {
        get.url(url);
        return this;
    }

    public ConnectionBuilder setDebug(boolean debug) {
        get.log(debug);
        return this;
    }

    public ConnectionBuilder setUseCaches(boolean useCaches) {
        get.cache(useCaches);
        return this;
    }

    public ConnectionBuilder setConnectTimeout(int millis) {
        get.connectTimeout(millis);
        return this;
    }

    public ConnectionBuilder setReadTimeout(int millis) {
        get.readTimeout(millis);
        return this;
    }

    public ConnectionBuilder addHeader(String name, String value) {
        get.addHeader(name, value);
        return this;
    }

    public HttpRequest build() {
        return get.build();
    }
}
