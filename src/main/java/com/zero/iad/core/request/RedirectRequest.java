/*
 * Resolves an ad click URL to a store URI by following HTTP redirects by hand on a pool thread.
 * resolveRedirect schedules followRedirects, which opens a GET per hop with automatic redirects
 * off and inspects each 301 or 302 Location. It recurses until it meets a market: URI or a store
 * web link, rewrites the latter, and reports the result through UrlRedirectListener. All hops
 * share the connection field, and the pool task disconnects whatever that field holds once the
 * chain ends.
 */
package com.zero.iad.core.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.pool.ThreadPool;
import com.zero.iad.core.callback.UrlRedirectListener;
import com.zero.iad.core.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RedirectRequest {
    /**
     * Each hop replaces this field after disconnecting the previous hop, so later disconnects reach
     * the most recently opened connection.
     */
    private HttpURLConnection connection = null;
    TrustManager[] trustManagers = {
            new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    throw new CertificateException("Untrusted client certificate");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    throw new CertificateException("Untrusted server certificate");
                }
            }};

    private void followRedirects(final String originalUrl, UrlRedirectListener listener) {
        try {
            // Removes every space, so "a b" becomes "ab", before the URL is parsed.
            String url = originalUrl.replace(" ", "");

            URL hopUrl = new URL(url);

            Logger.getInstance().d("AdRedirectRequest", "appsflyer地址转换 url:" + url);
            connection = (HttpURLConnection) hopUrl.openConnection();
            // Below KitKat the request asks the server to close the connection after this
            // response.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                connection.setRequestProperty("Connection", "close");
            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000); // 连接超时

            // Redirects must stay manual so that the Location of each hop can be inspected here.
            connection.setInstanceFollowRedirects(false);  // 不转发请求
            connection.connect();
            int code = connection.getResponseCode();

            // Any other code, such as 200 or 307, is only logged, and the listener is never
            // called.
            if (HttpURLConnection.HTTP_MOVED_TEMP != code && HttpURLConnection.HTTP_MOVED_PERM != code) {
                Logger.getInstance().w("AdRedirectRequest", "地址转换code:" + code);
            } else {
                String location = connection.getHeaderField("Location");

                Logger.getInstance().d("AdRedirectRequest", "appsflyer地址转换 location:" + location);
                if (!TextUtils.isEmpty(location)) {
                    Logger.getInstance().d("AdRedirectRequest", "http redirect url is:" + location);
                    if (location != null && location.startsWith("market://")) {
                        if (listener != null) {
                            listener.onRedirect(location);
                        }
                    } else {
                        if (location != null
                                && location.startsWith("https://play.google.com/store/apps/")) {
                            String marketUri = location.replaceAll(
                                    "https://play.google.com/store/apps/",
                                    "market://");
                            if (listener != null) {
                                listener.onRedirect(marketUri);
                            }
                        } else {
                            // Any other Location is treated as the next hop, resolved against
                            // this one's URL.
                            connection.disconnect();
                            // A relative Location such as /next resolves against the current hop's
                            // scheme and host.
                            followRedirects(new URL(hopUrl, location).toString(), listener);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the listener is not called; the latest connection is closed and the
            // error is only logged.
            if (connection != null) {
                connection.disconnect();
            }
            Logger.getInstance().w("AdRedirectRequest", "地址转换失败:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void resolveRedirect(final String url, final UrlRedirectListener listener) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The listener, if called, runs on this pool thread and not on the caller's.
                followRedirects(url, listener);
                // Closes the last hop, which the market and store-link branches leave open.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

}
