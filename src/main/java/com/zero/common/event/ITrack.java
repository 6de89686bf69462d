/*
 * Single-method sink that receives each tracking event as a key, a filled parameter builder and an
 * action code.
 */
package com.zero.common.event;

import com.transsion.athena.config.EventParamsBuilder;

/**
 * Where EventTrack sends an event: its key, its fields and the action code of its group.
 */
public interface ITrack {
    void logEvent(String key, EventParamsBuilder builder, int action);
}
