package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.PayPalDialog;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

/**
 * Initialize PayPal library asynchronously
 */
final class PayPalInitTask extends PayPalDialog {
    final AddCreditCardDialog form;

    /**
     * Disables the other-payment button while initialization runs and enables it again on failure
     * or cancel.
     */
    protected PayPalInitTask(AddCreditCardDialog form, Context context) {
        super(context);
        this.form = form;
    }


    @Override
    protected void onFailure() {
        // A failure reuses onStart()'s handling: it logs, re-enables the button and shows the
        // error.
        onStart();
    }

    @Override
    protected void onStart() {
        // The superclass exception field must be set here, or getMessage() throws.
        Log.e(AddCreditCardDialog.TAG, exception.getMessage());
        form.otherPaymentButton.setEnabled(true);

        ScreenManager.getInstance().showError(ResourceUtil.getString(R.string.paypal_init_error));
    }


    @Override
    protected void onCancelled() {
        form.otherPaymentButton.setEnabled(true);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // The button is disabled before the superclass starts work, which prevents a second
        // initialization.
        form.otherPaymentButton.setEnabled(false);
        super.onPreExecute();
    }
}
