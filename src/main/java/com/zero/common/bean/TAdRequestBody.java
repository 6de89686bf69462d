/*
 * The private constructor copies options and listeners from AdRequestBodyBuild, so build() is the
 * only way to make a body. After that, only the two listeners can change, through their setters.
 * Adapters read the body later: BaseIad.onTimeOut fetches the alliance listener when the timeout
 * fires, so a listener replaced after the load started still gets the error.
 */
package com.zero.common.bean;

import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;

/**
 * What a caller hands an ad with its load: its listeners and its options. Built with
 * AdRequestBodyBuild.
 */
public class TAdRequestBody {
    private TAdAllianceListener allianceListener;
    private TAdMediationListener mediationListener;
    /** Milliseconds a load may take before it times out; 0 or less: no timeout. */
    private int scheduleTime;
    /**
     * Read through getEntirtyShowTime; it is 0 unless the builder set it.
     */
    private int entirtyShowTime;
    private int flags;
    private boolean showByApk;

    private TAdRequestBody(AdRequestBodyBuild build) {
        allianceListener = build.allianceListener;
        mediationListener = build.mediationListener;
        scheduleTime = build.scheduleTime;
        entirtyShowTime = build.entirtyShowTime;
        flags = build.flags;
        showByApk = build.showByApk;
    }

    public TAdAllianceListener getAllianceListener() {
        return allianceListener;
    }

    public void setAllianceListener(TAdAllianceListener allianceListener) {
        this.allianceListener = allianceListener;
    }

    public TAdMediationListener getMediationListener() {
        return mediationListener;
    }

    /**
     * Replaces the mediation listener of an already built body, as setAllianceListener does for
     * the other listener.
     */
    public void setmMediationListener(TAdMediationListener mediationListener) {
        this.mediationListener = mediationListener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public int getEntirtyShowTime() {
        return entirtyShowTime;
    }

    public static class AdRequestBodyBuild {
        private TAdAllianceListener allianceListener;
        private TAdMediationListener mediationListener;
        /**
         * Default of 60000 ms, one minute, for a caller that never calls setScheduleTime.
         */
        private int scheduleTime = 60000;
        private int entirtyShowTime;
        private int flags;
        private boolean showByApk;

        public AdRequestBodyBuild setAllianceListener(TAdAllianceListener allianceListener) {
            this.allianceListener = allianceListener;
            return this;
        }

        public AdRequestBodyBuild setMediationListener(TAdMediationListener mediationListener) {
            this.mediationListener = mediationListener;
            return this;
        }

        public AdRequestBodyBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public AdRequestBodyBuild setEntirtyShowTime(int entirtyShowTime) {
            this.entirtyShowTime = entirtyShowTime;
            return this;
        }

        /** Flags add up: addFlag(1).addFlag(2) sets 3. */
        public AdRequestBodyBuild addFlag(int flag) {
            // A bitwise OR rather than an assignment, so a flag added twice changes nothing:
            // addFlag(2).addFlag(2) leaves 2.
            this.flags |= flag;
            return this;
        }

        public AdRequestBodyBuild showInterstitialAdByApk(boolean showByApk) {
            this.showByApk = showByApk;
            return this;
        }

        /**
         * Each build() makes a new body from the builder's current values, so one builder can make
         * several bodies.
         */
        public TAdRequestBody build() {
            return new TAdRequestBody(this);
        }
    }
}
