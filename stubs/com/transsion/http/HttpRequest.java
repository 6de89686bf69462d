// Stand-in for the maker's HTTP client library (com.transsion.http): one built request.
package com.transsion.http;

import android.util.Log;

import com.transsion.http.callback.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Runs one HTTP call over HttpURLConnection and reports it through an HttpCallback. It applies the
 * headers, timeouts, cache flag and optional socket factory, and sends a non-null body as UTF-8,
 * with a JSON content type unless one was set. It then reads the whole response body, and any I/O
 * or runtime exception becomes status 0 with an empty body.
 */
public class HttpRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String method;
    private final String url;
    private final String content;
    private final Map<String, String> headers;
    private final SSLSocketFactory sslSocketFactory;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean useCaches;
    private final boolean log;

    public HttpRequest(String method, String url, String content, Map<String, String> headers,
                       SSLSocketFactory sslSocketFactory, int connectTimeout, int readTimeout,
                       boolean useCaches, boolean log) {
        this.method = method;
        this.url = url;
        this.content = content;
        this.headers = new LinkedHashMap<>(headers);
        this.sslSocketFactory = sslSocketFactory;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.useCaches = useCaches;
        this.log = log;
    }

    /**
     * Runs the request on a background thread when the callback is delivered to a Looper, and on
     * the calling thread otherwise; a 2xx status reaches onSuccess, any other status or an I/O
     * failure onFailure.
     */
    public void execute(final HttpCallback callback) {
        if (callback.isAsync()) {
            EXECUTOR.execute(() -> run(callback));
        } else {
            run(callback);
        }
    }

    private void run(HttpCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(useCaches);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (log) {
                Log.d("HttpClient", method + " " + url + (content != null ? " " + content : ""));
            }
            if (content != null) {
                connection.setDoOutput(true);
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which may be null, in which case
            // the body is empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            if (log) {
                Log.d("HttpClient", status + " " + url + " " + body.length + " bytes");
            }
            callback.deliver(status, body, status >= 200 && status < 300 ? null
                    : new IOException("HTTP " + status));
        } catch (IOException | RuntimeException e) {
            callback.deliver(0, new byte[0], e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
