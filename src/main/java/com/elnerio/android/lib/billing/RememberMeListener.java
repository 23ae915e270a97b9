/*
 * Stores the remember choice in the payment session and enables the security button only while the
 * box is checked. When MANDATORY_PATTERN is set, the close button is enabled only while the box is
 * unchecked.
 */
package com.elnerio.android.lib.billing;

import android.widget.CompoundButton;

import com.elnerio.android.lib.PaymentSession;

final class RememberMeListener implements CompoundButton.OnCheckedChangeListener {
	
	final ThankYouDialog dialog;

	RememberMeListener(ThankYouDialog thankYouDialog) {
		dialog = thankYouDialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", checked);
		dialog.securityButton.setEnabled(checked);
		if (PaymentSession.getInstance().getBoolean("MANDATORY_PATTERN")) {
				dialog.closeButton.setEnabled(!checked);
		}
	}
}
