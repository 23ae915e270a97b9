/*
 * Handles the add-new button of SelectPaymentMethodDialog. It logs the click under the dialog's
 * tracking name, then closes the dialog with result 2 when the session accepts neither PayPal nor
 * carrier billing, and with result 9 otherwise.
 */
package com.elnerio.android.lib.billing;

import android.view.View;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.Analytics2;

final class AddNewFundSourceListener implements View.OnClickListener {
    final SelectPaymentMethodDialog dialog;

    AddNewFundSourceListener(SelectPaymentMethodDialog selectPaymentMethodDialog) {
        this.dialog = selectPaymentMethodDialog;
    }

    @Override
    public final void onClick(View view) {
        Analytics2.trackClick(this.dialog.getTrackingName(), "btn_Add_New_FS");

        // check if paypal is not listed under allowed payment types and no carrier billing is set.
        if (!PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")
                && PaymentSession.getInstance().getCarrierBilling() == null) {
            this.dialog.dismissWithResult(2);
        } else {
            this.dialog.dismissWithResult(9);
        }
    }
}
