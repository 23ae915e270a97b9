package com.elnerio.android.lib.billing;

import android.view.View;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.UserInfo;

final class ShippingContinueListener implements View.OnClickListener {
	
	final ShippingInfoDialog dialog;
	
	ShippingContinueListener (ShippingInfoDialog shippingDialog) {
		this.dialog = shippingDialog;
	}

	@Override
	public final void onClick(View view) {
		UserInfo settings = PaymentSession.getInstance().getSettings();
		settings.putAttribute("shipping.country", dialog.countryField.getText().toString());

		settings.putAttribute("shipping.city", dialog.cityField.getText().toString());
		
		settings.putAttribute("shipping.street", dialog.streetField.getText().toString());
		
		settings.putAttribute("shipping.house", dialog.houseNumberField.getText().toString());
		
		settings.putAttribute("shipping.zip", dialog.zipField.getText().toString());
	}

}
