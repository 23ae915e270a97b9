/*
 * Sends Google Analytics session, page-view and button-click events, but only while ServerClient
 * reports the live host, so sandbox runs and calls made before ServerClient.init record nothing.
 * startSession must run first, because the other methods use the tracker it stores in the shared
 * static field.
 */
package com.elnerio.android.lib.core;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * This class wraps access to the Google Analytics (2) tracker.
 * Tracking only happens against the live server.
 */
public final class Analytics2 {
	
	private static GoogleAnalyticsTracker m_tracker;
	
	public static void endSession(){		
		if ("https://app.checkout.example".equals(ServerClient.getInstance().getHost())) {
			m_tracker.stopSession();
		}		
	}
	
	public static void startSession(Context context){		
		if ("https://app.checkout.example".equals(ServerClient.getInstance().getHost())) {
			m_tracker = GoogleAnalyticsTracker.getInstance();
			m_tracker.startNewSession("<ANALYTICS_TRACKING_ID>", 10, context);
		}
	}
	
	/**
	 * The page name gets a leading slash, so "1.4-/PayPalDialog" is tracked as
	 * "/1.4-/PayPalDialog".
	 */
	public static void trackPage(String pageName){
		if ("https://app.checkout.example".equals(ServerClient.getInstance().getHost())) {
			m_tracker.trackPageView("/" + pageName);
		}
	}
	
	public static void trackClick(String label, String value){
		if ("https://app.checkout.example".equals(ServerClient.getInstance().getHost())) {
			m_tracker.trackEvent("ButtonClick", label, value, 1);
		}
	}
}
