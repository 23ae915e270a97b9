/*
 * When the user checks a radio button, stores the matching fund source as the session's selected
 * fund source and closes the dialog with result 1.
 */
package com.elnerio.android.lib.billing;

import android.widget.RadioGroup;

import com.elnerio.android.lib.PaymentSession;

final class FundSourceCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final SelectPaymentMethodDialog dialog;

    FundSourceCheckedListener(SelectPaymentMethodDialog selectPaymentMethodDialog) {
        this.dialog = selectPaymentMethodDialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // The checked id is used as a list index, which holds because SelectPaymentMethodDialog
        // gives each radio button its position in fundSources as its id; checking button 2 selects
        // fundSources.get(2).
        PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", dialog.fundSources.get(checkId));
		this.dialog.dismissWithResult(1);
    }
}
