package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the PayPal payment library (README, "Stand-ins"): preapprove opens PayPalActivity
 * with what the library was set up with; that activity answers unpaid.
 */
public class PayPal {

    public static final int ENV_LIVE = 0;
    public static final int ENV_SANDBOX = 1;

    public static final String EXTRA_APP_ID = "com.paypal.android.MEP.APP_ID";
    public static final String EXTRA_ENVIRONMENT = "com.paypal.android.MEP.ENVIRONMENT";
    public static final String EXTRA_LANGUAGE = "com.paypal.android.MEP.LANGUAGE";
    public static final String EXTRA_PREAPPROVAL_KEY = "com.paypal.android.MEP.PREAPPROVAL_KEY";
    public static final String EXTRA_CURRENCY = "com.paypal.android.MEP.CURRENCY";
    public static final String EXTRA_MERCHANT = "com.paypal.android.MEP.MERCHANT";

    private static PayPal instance;

    private final String appId;
    private final int environment;
    private String language;
    private String preapprovalKey;

    private PayPal(String appId, int environment) {
        this.appId = appId;
        this.environment = environment;
    }

    /** Null until initWithAppID has run. */
    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int environment) {
        instance = new PayPal(appId, environment);
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPreapprovalKey(String preapprovalKey) {
        this.preapprovalKey = preapprovalKey;
    }

    /** The activity that asks the user to preapprove the payments of the set key. */
    public Intent preapprove(PayPalPreapproval preapproval, Context context) {
        return new Intent(context, PayPalActivity.class)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_ENVIRONMENT, environment)
                .putExtra(EXTRA_LANGUAGE, language)
                .putExtra(EXTRA_PREAPPROVAL_KEY, preapprovalKey)
                .putExtra(EXTRA_CURRENCY, preapproval.getCurrencyType())
                .putExtra(EXTRA_MERCHANT, preapproval.getMerchantName());
    }
}
