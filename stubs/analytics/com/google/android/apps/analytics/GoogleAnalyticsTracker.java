/*
 * STAND-IN for the analytics service's tracker, which is not rebuilt here. It has only the
 * members that org.melrolin.android.base.Tracker calls, sends nothing anywhere and writes each
 * page view and event to the "analytics" log instead.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.logging.Logger;

public class GoogleAnalyticsTracker {
    private static final Logger logger = Logger.getLogger("analytics");
    private static GoogleAnalyticsTracker sInstance;

    private String mAccount;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null)
            sInstance = new GoogleAnalyticsTracker();
        return sInstance;
    }

    /**
     * Context is ignored here; the library's tracker keeps its queued hits through it.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        mAccount = accountId;
        logger.info("session " + accountId + " dispatch every " + dispatchPeriod + "s");
    }

    public void trackPageView(String page) {
        logger.info(mAccount + " page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        logger.info(mAccount + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
