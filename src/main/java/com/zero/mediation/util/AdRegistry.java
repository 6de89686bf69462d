/*
 * getInstance gives one shared registry, and init must run before the handlers build ads. For each
 * SUMMARIES entry, init instantiates the summary class; if checkExist is true, it starts the
 * library and records the summary and its non-null ad classes by class name. The static name
 * lookups read those summaries, and createAd then takes the class from adapterClasses by that
 * name. The has...Sdk checks probe class names directly, except FAN, which needs a summary
 * registered by init.
 */
package com.zero.mediation.util;

import com.transsion.core.AppContext;
import com.zero.common.constant.Constants;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.common.utils.AdLogUtil;

import java.util.HashMap;

/**
 * The ad SDKs and network libraries linked into the app. init() finds each network library's
 * IBaseAdSummary by its class name, starts the library and registers its ad classes, which the
 * handlers then build by reflection.
 */
public class AdRegistry {
    private static final String TAG = "AdRegistry";
    private static final String IAD_SDK = "com.zero.iad.core.config.SdkConfig";
    private static final String ADX_SDK = "com.zero.adx.config.TAdManager";
    private static final String ADMOB_LIBRARY = "com.zero.admoblibrary.util.PlatformUtil";
    /** The IBaseAdSummary of each network library, by network id (Constants.AllianceType). */
    private static final HashMap<Integer, String> SUMMARIES = new HashMap<>();

    static {
        SUMMARIES.put(Constants.AllianceType.FAN, "com.zero.fblibrary.excuter.check.ExistsCheck");
    }

    private static AdRegistry instance;

    private final HashMap<Integer, IBaseAdSummary> summaries = new HashMap<>();
    private final HashMap<String, Class<?>> adapterClasses = new HashMap<>();

    /**
     * Synchronized so two threads cannot create two registries.
     */
    public static synchronized AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    public void init() {
        for (Integer networkId : SUMMARIES.keySet()) {
            try {
                // newInstance needs a public no-argument constructor. A network whose library is
                // absent fails here with ClassNotFoundException or a LinkageError, which is only
                // logged, and init goes on with the other networks.
                IBaseAdSummary summary = (IBaseAdSummary) Class.forName(SUMMARIES.get(networkId)).newInstance();
                // A summary whose checkExist is false is neither started nor registered.
                if (summary.checkExist()) {
                    summary.init(AppContext.getContext());
                    summaries.put(networkId, summary);
                    register(summary.getBannerClass());
                    register(summary.getInterClass());
                    register(summary.getNativeClass());
                    register(summary.getSplashClass());
                    register(summary.getNativeViewHolderClass());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                AdLogUtil.Log().d(TAG, "network " + networkId + " is not linked");
            }
        }
    }

    /**
     * Null classes, for formats a network lacks, are skipped; each class is keyed by its full
     * name.
     */
    private void register(Class<?> clz) {
        if (clz != null) {
            adapterClasses.put(clz.getName(), clz);
        }
    }

    public HashMap<String, Class<?>> getAdapterClasses() {
        return adapterClasses;
    }

    /** The banner class of the network, "" when none is registered. */
    public static String getAdapterClassName(int networkId) {
        IBaseAdSummary summary = getInstance().summaries.get(networkId);
        // A network id with no summary gives "", which createAd treats as no class.
        return summary == null || summary.getBannerClass() == null ? "" : summary.getBannerClass().getName();
    }

    /** The interstitial class of the network, "" when none is registered. */
    public static String getInterClassName(int networkId) {
        IBaseAdSummary summary = getInstance().summaries.get(networkId);
        return summary == null || summary.getInterClass() == null ? "" : summary.getInterClass().getName();
    }

    public boolean hasIadSdk() {
        return isLinked(IAD_SDK);
    }

    public boolean hasAdxSdk() {
        return isLinked(ADX_SDK);
    }

    public boolean hasFanSdk() {
        return summaries.containsKey(Constants.AllianceType.FAN);
    }

    public boolean hasAdmobSdk() {
        return isLinked(ADMOB_LIBRARY);
    }

    /**
     * Class.forName also runs the class's static initialiser; only ClassNotFoundException is
     * turned into false.
     */
    private static boolean isLinked(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
