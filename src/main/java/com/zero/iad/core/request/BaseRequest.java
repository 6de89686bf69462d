/*
 * Common base for network requests that holds the response listener and a tag and supplies the
 * default server URL and an SSL socket factory. Subclasses do the actual sending in execute, which
 * callers reach through netRequestPreExecute. The self-referencing type parameter lets the setters
 * return the concrete subclass so calls chain, as in new ImageRequest().setUrl(u).setListener(l).
 */
package com.zero.iad.core.request;

import com.zero.iad.core.config.ServerConfig;
import com.zero.iad.core.callback.BaseResponseListener;
import com.zero.iad.core.utils.CertificateUtils;

import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings({"unchecked", "unused"})
public abstract class BaseRequest<T extends BaseRequest> {
    protected BaseResponseListener listener = null;
    // Defaults to "0" until setTag replaces it.
    protected String tag = "0";

    public T setListener(BaseResponseListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setTag(String tag) {
        this.tag = tag;
        return (T) this;
    }

    public String getTag() {
        return this.tag;
    }


    // This only drops the listener. ImageRequest checks the listener for null when a result
    // arrives, so results that come after cancellation are discarded while the transfer itself
    // continues.
    public void cancelRequest() {
        if (listener != null) {
            listener = null;
        }
    }

    protected abstract void execute();

    public void netRequestPreExecute() {
        execute();
    }

    protected String getUrl() {
        // Subclasses with their own target override this, as ImageRequest does.
        return ServerConfig.getServerUrl();
    }

    protected SSLSocketFactory getSslSocketFactory() {
        // Builds the factory from the embedded PEM certificate text through CertificateUtils.
        String certificate = "-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----";
        return CertificateUtils.createSocketFactory(certificate);
    }
}
