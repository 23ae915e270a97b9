package com.elnerio.android.lib.billing;

import android.view.View;

/**
 * Shows the expiry picker when the field gains focus.
 */
final class PickerFocusListener implements View.OnFocusChangeListener {
	
	final AddCreditCardDialog target;
	
	PickerFocusListener(AddCreditCardDialog addCreditCardDialog) {
		target = addCreditCardDialog;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// Only gaining focus opens the picker, so leaving the field never does.
		if (hasFocus) {
			target.showExpiryPicker();
		}
	}
}
