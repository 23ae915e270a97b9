/*
 * On Continue, copies the country, city, street, house number and zip texts into the session's
 * user info as shipping attributes. It does not close the dialog.
 */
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
		UserInfo userInfo = PaymentSession.getInstance().getUserInfo();
		userInfo.putAttribute("shipping.country", dialog.countryField.getText().toString());

		userInfo.putAttribute("shipping.city", dialog.cityField.getText().toString());
		
		userInfo.putAttribute("shipping.street", dialog.streetField.getText().toString());
		
		// This field is read even when houseRow no longer shows it, so it may still hold text
		// typed for an earlier country.
		userInfo.putAttribute("shipping.house", dialog.houseNumberField.getText().toString());
		
		userInfo.putAttribute("shipping.zip", dialog.zipField.getText().toString());
	}

}
