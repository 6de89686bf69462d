/*
 * Contract for one ad network's loader: set placement and listener, load, destroy, and check
 * availability and item source.
 */
package com.zero.iad.core.api;

import com.zero.iad.core.bean.AdItem;

public interface AdPlatform {

    void setPlacementId(String placementId);
    void loadAd();
    void setAdListener(BaseAdListener listener);
    void destroy();

    /**
     *  需要请求的平台是否可用
     */
    boolean isAvailable();
    /**
     * 服务器返回数据的parse和attach
     */
    boolean isPlatformItem(AdItem adItem);
}
