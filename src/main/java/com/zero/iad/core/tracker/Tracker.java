package com.zero.iad.core.tracker;

import java.util.HashMap;

public interface Tracker {
    void trackKeyValue(String name, String value, boolean isElastic);

    void trackClearEvent();

    void trackSelfSlotId(String tad_sId, boolean isElastic);

    void trackSelfEvent(HashMap<String, String> eventTad, boolean isElastic);

    void trackThirdEvent(HashMap<String, String> eventAlliance, boolean isElastic);

    void trackDestroyEvent();
}
