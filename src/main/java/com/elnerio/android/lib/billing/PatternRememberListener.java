/*
 * Copies the pattern dialog's remember checkbox state into the payment session under
 * REMEMBER_USER_DETAILS. The dialog reads that value when finish is pressed.
 */
package com.elnerio.android.lib.billing;

import android.widget.CompoundButton;

import com.elnerio.android.lib.PaymentSession;

final class PatternRememberListener implements CompoundButton.OnCheckedChangeListener {
	
	final ThankYouPatternDialog dialog;

	PatternRememberListener(ThankYouPatternDialog thankYouPatternDialog) {
		dialog = thankYouPatternDialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", checked);
	}
}
