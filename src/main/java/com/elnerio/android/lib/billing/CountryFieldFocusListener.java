/*
 * Opens the shipping dialog's country picker each time the country field gains focus; losing focus
 * does nothing.
 */
package com.elnerio.android.lib.billing;

import android.view.View;

final class CountryFieldFocusListener implements View.OnFocusChangeListener {

	final ShippingInfoDialog dialog;
	
	CountryFieldFocusListener(ShippingInfoDialog shippingDialog) {
		this.dialog = shippingDialog;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			dialog.showCountryPicker();
		}
	}
}
