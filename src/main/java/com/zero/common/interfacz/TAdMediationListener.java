/*
 * An interface, unlike TAdAllianceListener, so every implementation must handle all four mediation
 * callbacks, even the ones it ignores.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.TAdErrorCode;

/**
 * The caller's listener of the mediation steps of a load: the slot config request, its result
 * (loadType: Constants.LoadType CACHE or NET), its errors and the load timeout.
 */
public interface TAdMediationListener {
    void onMediationStartLoad();

    void onMediationLoad(int loadType);

    void onMediationError(TAdErrorCode errorCode);

    void onTimeOut();
}
