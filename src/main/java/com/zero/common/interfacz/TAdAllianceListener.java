/*
 * Load callbacks for one ad. The no-argument onAllianceLoad serves single-ad formats and the list
 * form serves native loads. onAllianceError also receives BaseIad's NETWORK_TIMEOUT_ERROR.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;

import java.util.List;

/**
 * The caller's listener of one ad load. Every event has an empty default, so a caller overrides
 * only the events it wants.
 */
public abstract class TAdAllianceListener {

    public void onAllianceStart() {
    }

    public void onAllianceLoad() {
    }

    public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
    }

    public void onAllianceError(TAdErrorCode errorCode) {
    }

    public void onShow() {
    }

    public void onClicked() {
    }

    public void onClosed() {
    }

    public void onClickIntercept(InterceptAdapter interceptAdapter) {
    }
}
