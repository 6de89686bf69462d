// Stand-in for the maker's HTTP client library (com.transsion.http): the fluent builder.
package com.transsion.http.builder;

import com.transsion.http.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Collects the settings for an HttpRequest; the self-typed B lets each setter return the subclass
 * so calls can be chained. A repeated header name replaces the earlier value.
 */
public abstract class RequestBuilder<B extends RequestBuilder<B>> {

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected SSLSocketFactory sslSocketFactory;
    protected int connectTimeout = 15000;
    protected int readTimeout = 15000;
    protected boolean useCaches;
    protected boolean log;

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B log(boolean log) {
        this.log = log;
        return self();
    }

    public B sslSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
        return self();
    }

    public B connectTimeout(int millis) {
        this.connectTimeout = millis;
        return self();
    }

    public B readTimeout(int millis) {
        this.readTimeout = millis;
        return self();
    }

    public B addHeader(String name, String value) {
        headers.put(name, value);
        return self();
    }

    public B cache(boolean useCaches) {
        this.useCaches = useCaches;
        return self();
    }

    public abstract HttpRequest build();

    public static class Get extends RequestBuilder<Get> {
        @Override
        public HttpRequest build() {
            return new HttpRequest("GET", url, null, headers, sslSocketFactory, connectTimeout,
                    readTimeout, useCaches, log);
        }
    }
}
