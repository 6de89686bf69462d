// Stand-in for the AdMob mediation library's PlatformUtil (com.zero.admoblibrary, a library that
// is not in this tree): keeps the AdMob test devices the mediation SDK registers.
package com.zero.admoblibrary.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlatformUtil {
    private static final Set<String> TEST_DEVICES = new LinkedHashSet<>();

    public static void addTestDevices(String deviceId) {
        TEST_DEVICES.add(deviceId);
    }
}
