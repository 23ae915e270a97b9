package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.PayPalDialog;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

/**
 * Initialize PayPal library asynchronously, for the add-card form (its other-payment button) or for
 * the payment-type dialog (its choices).
 */
final class PayPalInitTask extends PayPalDialog {
    final AddCreditCardDialog form;
    final SelectPaymentTypeDialog paymentView;

    /**
     * Disables the other-payment button while initialization runs and enables it again on failure
     * or cancel.
     */
    protected PayPalInitTask(AddCreditCardDialog form, Context context) {
        super(context);
        this.form = form;
        this.paymentView = null;
    }

    /**
     * Disables the payment-type choices while initialization runs; on failure or cancel they are
     * cleared and enabled again, so PayPal can be picked once more.
     */
    protected PayPalInitTask(SelectPaymentTypeDialog paymentDialog, Context context) {
        super(context);
        this.form = null;
        paymentView = paymentDialog;
    }

    @Override
    protected void onFailure() {
        // A failure reuses onStart()'s handling: it logs, re-enables the owner and shows the
        // error.
        onStart();
    }

    @Override
    protected void onStart() {
        // The superclass exception field must be set here, or getMessage() throws.
        Log.e(form != null ? AddCreditCardDialog.TAG : SelectPaymentTypeDialog.TAG, exception.getMessage());
        setOwnerEnabled(true);

        ScreenManager.getInstance().showError(ResourceUtil.getString(R.string.paypal_init_error));
    }


    @Override
    protected void onCancelled() {
        setOwnerEnabled(true);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // The owner is disabled before the superclass starts work, which prevents a second
        // initialization.
        setOwnerEnabled(false);
        super.onPreExecute();
    }

    private void setOwnerEnabled(boolean enabled) {
        if (form != null) {
            form.otherPaymentButton.setEnabled(enabled);
            return;
        }
        if (enabled) {
            paymentView.paymentTypeGroup.clearCheck();
        }
        paymentView.paymentTypeGroup.setEnabled(enabled);
    }
}
