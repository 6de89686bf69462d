// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads, served only as an AAR): test-device settings; a device is in test mode when its hash (FBAdPrefs deviceIdHash) is a test device.
package com.facebook.ads;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> TEST_DEVICES = new HashSet<>();
    private static boolean debugBuild;

    public static void setDebugBuild(boolean isDebugBuild) {
        debugBuild = isDebugBuild;
    }

    public static void addTestDevice(String deviceIdHash) {
        TEST_DEVICES.add(deviceIdHash);
    }

    public static void addTestDevices(Collection<String> deviceIdHashes) {
        TEST_DEVICES.addAll(deviceIdHashes);
    }

    public static void clearTestDevices() {
        TEST_DEVICES.clear();
    }

    public static boolean isTestMode(Context context) {
        String hash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                .getString("deviceIdHash", null);
        return hash != null && TEST_DEVICES.contains(hash);
    }
}
