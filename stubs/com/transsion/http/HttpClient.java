// Stand-in for the maker's HTTP client library (com.transsion.http, not on any public
// registry): fluent request builders doing real HTTP over HttpURLConnection.
package com.transsion.http;

import android.content.Context;

import com.transsion.http.builder.ConnectionBuilder;
import com.transsion.http.builder.PostRequestBuilder;
import com.transsion.http.builder.RequestBuilder;

public final class HttpClient {

    private HttpClient() {
    }

    public static RequestBuilder.Get get() {
        return new RequestBuilder.Get();
    }

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    /** A GET whose body is wanted as bytes, with the URL cache allowed by cache(true). */
    public static RequestBuilder.Get download(Context context) {
        return new RequestBuilder.Get();
    }

    /** The older setter-style builder of a GET. */
    public static ConnectionBuilder newRequest(Context context) {
        return new ConnectionBuilder();
    }
}
