// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): a load request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
