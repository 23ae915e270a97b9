package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PayPal preapproval screen (README, "Stand-ins"): it finishes at once with the
 * answer set by answer(), which is RESULT_CANCELED (unpaid) unless a test's own call sets it.
 */
public class PayPalActivity extends Activity {

    public static final String EXTRA_ERROR_MESSAGE = "com.paypal.android.ERROR_MESSAGE";

    private static int resultCode = RESULT_CANCELED;
    private static String errorMessage;

    /** Sets how the next preapprovals end: a result code and, for result 2, an error message. */
    public static void answer(int code, String message) {
        resultCode = code;
        errorMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (errorMessage != null) {
            data.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        }
        setResult(resultCode, data);
        finish();
    }
}
