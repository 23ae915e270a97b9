/*
 * Looks up the checked radio button by its id, then acts on that id: it stores carrier billing as
 * the fund source and closes with a result code, closes with another code, or starts a PayPal init
 * task.
 */
package com.elnerio.android.lib.billing;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnerio.android.lib.PaymentSession;

/**
 * Handle button clicked inside the {@link SelectPaymentTypeDialog} view.
 */
final class PaymentOptionListener implements RadioGroup.OnCheckedChangeListener {
	
	final SelectPaymentTypeDialog dialog;
	
	PaymentOptionListener(SelectPaymentTypeDialog paymentDialog) {
		dialog = paymentDialog;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton button = (RadioButton) dialog.findViewById(checkedId);
		
		// Skips any id that matches no button in the dialog, such as the -1 a cleared group
		// reports. Ids not listed below do nothing.
		if (button != null && button.isChecked()) {
			switch (checkedId) {
				case 92:
					PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", PaymentSession.getInstance().getCarrierBilling());
					dialog.dismissWithResult(1);
					break;
					
				case 91:
					(new PayPalInitTask(dialog, dialog.getContext())).execute();
					break;
					
				case 90:
					dialog.dismissWithResult(2);
					break;
					
				case 93:
					dialog.dismissWithResult(10);
					break;
			}
		}
	}

}
