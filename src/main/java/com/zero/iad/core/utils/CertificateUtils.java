/*
 * Builds an SSLSocketFactory whose server check first asks the platform's default trust store and,
 * only if that rejects the chain, a trust store holding one extra PEM certificate.
 * createSocketFactory makes both X509 trust managers through trustManager and joins them in
 * EitherTrustManager. Any failure while parsing the PEM or setting up TLS is logged and returns
 * null rather than throwing, so callers must handle a null factory.
 */
package com.zero.iad.core.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS for the SDK's requests: the system's trusted certificates plus the SDK's own.
 */
public class CertificateUtils {

    /**
     * A socket factory that trusts what the system trusts and the PEM certificate given (if any),
     * or null when none can be built.
     */
    public static SSLSocketFactory createSocketFactory(String pem) {
        try {
            // A null keystore makes the factory use the system's default CA certificates.
            X509TrustManager system = trustManager(null);
            X509TrustManager own = null;
            if (!TextUtils.isEmpty(pem)) {
                Certificate certificate = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initializes an empty keystore, which setCertificateEntry
                // requires. The entry then holds the single parsed certificate.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("tad", certificate);
                own = trustManager(keyStore);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default.
            context.init(null, new TrustManager[]{new EitherTrustManager(system, own)}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            Logger.getInstance().e("CertificateUtils", "no socket factory: " + e);
            return null;
        }
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The first X509TrustManager the factory returns is used. If none exists, a
        // GeneralSecurityException is thrown, which createSocketFactory turns into a null result.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static class EitherTrustManager implements X509TrustManager {
        private final X509TrustManager system;
        private final X509TrustManager own;

        EitherTrustManager(X509TrustManager system, X509TrustManager own) {
            this.system = system;
            this.own = own;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client checks use only the system trust store.
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The system store is tried first. The own certificate is consulted only after a
            // rejection, and its exception then replaces the system's, while with no own
            // certificate the system's exception is rethrown.
            try {
                system.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (own == null) {
                    throw e;
                }
                own.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Only the system CAs are reported as accepted issuers. The extra certificate is not
            // listed.
            return system.getAcceptedIssuers();
        }
    }
}
