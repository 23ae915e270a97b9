/*
 * Static analytics client. startAnalytics creates a JsonServer and two maps, logEvent sends an
 * event at once, and logTimedEvent and endTimedEvent pair up by event id to measure a duration in
 * milliseconds. Every send runs sendAnalyticsEvent on a new thread, which blocks through
 * JsonServer's retries and POSTs the event as JSON with the API key as a query parameter. The
 * server, key and maps stay null until startAnalytics runs while enabled, so it must be called
 * first. While disabled, each public method does nothing.
 */
package com.norvetec.services;

import android.content.Context;

import com.norvetec.models.AnalyticsEvent;
import com.norvetec.models.AnalyticsResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Analytics {
    /**
     * Checked by every public method; turning it off does not clear timed entries that are already
     * open.
     */
    private static boolean sIsEnabled = true;

	private static final String API__LOG_EVENT = "log_event";

	private static final String ANALYTICS_BASE_URL = "https://www.shopvendor.example/api/analytics";
	
	private static final String KEY__API_KEY = "api_key";

    private static String sApiKey = null;

    private static JsonServer sServer = null;

    /**
     * Start time and parameters of each open timed event, keyed by event id; both maps gain and
     * lose a key together.
     */
    private static Map<String, Date> sTimedEventStart = null;
    private static Map<String, Map<String, Object>> sTimedEventParams = null;

    public static void setEnabled(boolean enabled) {
        Analytics.sIsEnabled = enabled;
    }

    /**
     * Delegates with an empty API key string.
     */
    public static void startAnalytics(Context context) {
        Analytics.startAnalytics(context, "");
    }

    /**
     * Each call replaces the server and key and starts fresh maps, which drops any timed events
     * still open.
     */
    public static void startAnalytics(Context context, String apiKey) {
        if (Analytics.sIsEnabled) {
            Analytics.sApiKey = apiKey;
            Analytics.sServer = new JsonServer(ANALYTICS_BASE_URL);
            Analytics.sTimedEventStart = new LinkedHashMap<String, Date>();
            Analytics.sTimedEventParams = new LinkedHashMap<String, Map<String, Object>>();
        }
    }

    /**
     * The event holds the caller's parameter map by reference, so changes the caller makes before
     * the background thread serializes it can show up in what is sent.
     */
    public static void logEvent(String eventId, Map<String, Object> parameters) {
        if (Analytics.sIsEnabled) {
            final AnalyticsEvent event = new AnalyticsEvent();
            event.name = eventId;
            event.duration = 0;
            event.arguments = parameters;

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    Analytics.sendAnalyticsEvent(event);
                }
            })).start();
        }
    }

    /**
     * Logging the same id again restarts its clock and replaces its parameters; no network call
     * happens here.
     */
    public static void logTimedEvent(String eventId, Map<String, Object> parameters) {
        if (Analytics.sIsEnabled) {
            Analytics.sTimedEventStart.put(eventId, new Date());
            Analytics.sTimedEventParams.put(eventId, parameters);
        }
    }

    /**
     * Does nothing for an id with no open start. Duration is end minus start in milliseconds, so a
     * start at 1000 and an end at 4500 gives 3500.
     */
    public static void endTimedEvent(String eventId) {
        if (Analytics.sIsEnabled) {
            if (Analytics.sTimedEventStart.containsKey(eventId) &&
                    Analytics.sTimedEventParams.containsKey(eventId)) {
                final AnalyticsEvent timedEvent = new AnalyticsEvent();
                timedEvent.name = eventId;
                timedEvent.arguments = Analytics.sTimedEventParams.get(eventId);
                Date eventStart = Analytics.sTimedEventStart.get(eventId);
                timedEvent.duration = (new Date()).getTime() - eventStart.getTime();

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.sendAnalyticsEvent(timedEvent);
                    }
                })).start();

                // The thread already holds its own event object, so removing the entries here
                // leaves the send unaffected, and the id can then be started again.
                Analytics.sTimedEventStart.remove(eventId);
                Analytics.sTimedEventParams.remove(eventId);
            }
        }
    }

    /**
     * Runs on a worker thread and blocks while JsonServer retries. Because event is non-null the
     * request is a POST, and the true flag selects https. Returns the server's complete flag, or
     * false when every attempt fails or data is missing.
     */
    private static boolean sendAnalyticsEvent(AnalyticsEvent event) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(KEY__API_KEY, Analytics.sApiKey));
        AnalyticsResponse response = Analytics.sServer.sendCommand(
                API__LOG_EVENT, params, AnalyticsResponse.class, event, true);
        return response != null && response.data != null ? response.data.complete : false;
    }

    /**
     * =====================================================
     * Built-in event types
     * =====================================================
     */
    public static final String EVENT_STORE_SHOWN = "StoreShown";

    public static final String EVENT_STORE_LOADED = "StoreLoaded";
    public static final String EVENT_STORE_LOADED_FIRST_TIME = "StoreLoadedFirstTime";

    public static final String EVENT_PRODUCT_CLICKED = "ProductClicked";
    public static final String EVENT_PRODUCT_BUY_CLICKED = "ProductBuyClicked";
    public static final String EVENT_PRODUCT_BUY_CANCELED = "ProductBuyCanceled";
    public static final String EVENT_PRODUCT_BUY_FAILED = "ProductBuyFailed";

    public static final String EVENT_PRODUCT_BUY_COMPLETED = "ProductBuyCompleted";

    public static final String EVENT_PRODUCT_SHIPPING_DETAILS_ENTERED = "ShippingDetailsEntered";

    public static final String EVENT_CANCEL_FEEDBACK = "CancelFeedback";

    public static final String EVENT_TIME_FOR_SHIPPING_NAME = "TimeForShippingName";
    public static final String EVENT_TIME_FOR_SHIPPING_ADDRESS = "TimeForShippingAddress";
    public static final String EVENT_TIME_FOR_SHIPPING_CITY = "TimeForShippinCity";
    public static final String EVENT_TIME_FOR_SHIPPING_STATE = "TimeForShippingState";
    public static final String EVENT_TIME_FOR_SHIPPING_POSTAL_CODE = "TimeForShippingPostalCode";
    public static final String EVENT_TIME_FOR_SHIPPING_COUNTRY = "TimeForShippingCountry";
    public static final String EVENT_TIME_FOR_SHIPPING_PHONE_NUMBER = "TimeForShippingPhoneNumber";
    public static final String EVENT_TIME_FOR_SHIPPING_EMAIL= "TimeForShippingEmail";

    public static final String EVENT_TIME_UNTIL_PRODUCT_CLICKED = "TimeUntilProductClicked";
    public static final String EVENT_TIME_UNTIL_BILLING_DETAILS_ENTERED = "TimeUntilBillingDetailsEntered";
    public static final String EVENT_TIME_UNTIL_DETAILS_ENTERED = "TimeUntilDetailsEntered";

    /**
     * =====================================================
     * Built-in event parameters
     * =====================================================
     */
    public static final String EVENT_PARAM_API_KEY = "ApiKey";

    /**
     * Keys for the parameter maps passed to logEvent and logTimedEvent; they travel inside the
     * event's arguments.
     */
    public static final String EVENT_PARAM_PRODUCT_ID = "ProductId";
    public static final String EVENT_PARAM_SHIPPING_NAME = "ShippingName";
    public static final String EVENT_PARAM_SHIPPING_ADDRESS = "ShippingAddress";
    public static final String EVENT_PARAM_SHIPPING_CITY = "ShippingCity";
    public static final String EVENT_PARAM_SHIPPING_STATE = "ShippingState";
    public static final String EVENT_PARAM_SHIPPING_POSTAL_CODE = "ShippingPostalCode";
    public static final String EVENT_PARAM_SHIPPING_COUNTRY= "ShippingCountry";
    public static final String EVENT_PARAM_SHIPPING_PHONE_NUMBER = "ShippingPhoneNumber";
    public static final String EVENT_PARAM_SHIPPING_EMAIL = "ShippingEmail";

    public static final String EVENT_PARAM_ERROR_CODE = "ErrorCode";
    public static final String EVENT_PARAM_ERROR_MESSAGE = "ErrorMessage";

    public static final String EVENT_PARAM_FEEDBACK_OPTION = "FeedbackOption";
    public static final String EVENT_PARAM_FEEDBACK_FREE_TEXT = "FeedbackFreeText";

}
