/*
 * NetworkListener is set on each ad by AdAdapter.load. It sends load and error back to the adapter
 * and forwards show, click, close and click-intercept to whatever alliance listener the current
 * request body holds. BodyListener is how AdAdapter.setRequestBody reaches it.
 */
package com.zero.mediation.handler;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;

/**
 * The listeners an adapter gives the network ads it builds.
 */
public class AdListeners {

    /** A listener that follows its caller's request body when the caller sets a new one. */
    public interface BodyListener {
        void updateRequestBody(TAdRequestBody body);
    }

    /**
     * The alliance listener of one network ad: its load and error go to the adapter, which picks
     * what the caller hears; show, click and close go straight to the caller's listener.
     */
    static class NetworkListener extends TAdAllianceListener implements BodyListener {
        private final AdAdapter adapter;
        private final Object ad;
        /**
         * Not final: updateRequestBody replaces it when the caller sets a new body.
         */
        private TAdRequestBody body;

        NetworkListener(AdAdapter adapter, Object ad, TAdRequestBody body) {
            this.adapter = adapter;
            this.ad = ad;
            this.body = body;
        }

        @Override
        public void updateRequestBody(TAdRequestBody body) {
            this.body = body;
        }

        /**
         * Read on every event, so a new body or listener takes effect at once; null when there is
         * no body.
         */
        private TAdAllianceListener caller() {
            return body == null ? null : body.getAllianceListener();
        }

        /**
         * Load and error go to the adapter, which decides whether the caller hears them.
         */
        @Override
        public void onAllianceLoad() {
            adapter.onAdLoaded(ad);
        }

        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            adapter.onAdError(ad, errorCode);
        }

        @Override
        public void onShow() {
            if (caller() != null) {
                caller().onShow();
            }
        }

        @Override
        public void onClicked() {
            if (caller() != null) {
                caller().onClicked();
            }
        }

        @Override
        public void onClosed() {
            if (caller() != null) {
                caller().onClosed();
            }
        }

        @Override
        public void onClickIntercept(InterceptAdapter interceptAdapter) {
            if (caller() != null) {
                caller().onClickIntercept(interceptAdapter);
            }
        }
    }
}
