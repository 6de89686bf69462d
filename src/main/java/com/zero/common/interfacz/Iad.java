/*
 * setRequestBody belongs before loadAd: BaseIad's timeout reads the body's alliance listener to
 * report NETWORK_TIMEOUT_ERROR.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.TAdRequestBody;

/**
 * One network's ad, as the mediation adapters drive it.
 */
public interface Iad {
    void setRequestBody(TAdRequestBody requestBody);

    void loadAd();

    boolean isExpired();

    void destroyAd();
}
