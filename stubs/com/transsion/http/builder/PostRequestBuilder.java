// Stand-in for the maker's HTTP client library (com.transsion.http): a POST with a body.
package com.transsion.http.builder;

import com.transsion.http.HttpRequest;

public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

    private String content = "";

    public PostRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public HttpRequest build() {
        return new HttpRequest("POST", url, content, headers, sslSocketFactory, connectTimeout,
                readTimeout, useCaches, log);
    }
}
