/*
 * Carries only a placement id; it has no getter, so only its serialized form reads the value.
 */
package com.zero.adx.bean.request;

/**
 * One ad impression asked for in an ad request: the placement it is for.
 */
public class ImpBean {
    private String placementId;

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
