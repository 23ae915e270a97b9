package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's tracker (README, "Stand-ins"): it keeps the session and the
 * hits it is given and sends nothing.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    private final List<String> hits = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * dispatchPeriod is ignored here; the real tracker dispatches stored hits on that period.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void stopSession() {
        accountId = null;
    }

    public void trackPageView(String page) {
        hits.add("page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        hits.add("event " + category + " " + action + " " + label + " " + value);
    }
}
