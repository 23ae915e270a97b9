/*
 * Handles a tap in the country list. It copies the chosen country name and dialing code into the
 * shipping dialog, adds or removes the house fields in houseRow, moves focus to the phone field
 * and closes the list.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

final class CountryPickListener implements
		DialogInterface.OnClickListener {

	final ShippingInfoDialog dialog;
	final CharSequence[] countries;
	final CharSequence[] dialingCodes;
	
	CountryPickListener(
			ShippingInfoDialog shippingDialog,
			CharSequence[] sequences,
			CharSequence[] sequences2) {
		
		dialog = shippingDialog;
		countries = sequences;
		dialingCodes = sequences2;
	}

	@Override
	public final void onClick(DialogInterface dia, int which) {
		// One index reads both arrays, so they must have the same length and the same order.
		dialog.countryField.setText(countries[which]);
		dialog.phoneCodeField.setText(dialingCodes[which]);
		// Index 2 shows the house number field, index 3 also the extension; any other hides both
		switch (which) {
		case 3:
			// The child count shows which fields are present, since the number field is always
			// added first. For example, picking index 2 and then 3 finds one child, so only the
			// extension is added.
			if (dialog.houseRow.getChildCount() == 0) {
				dialog.houseRow.addView(dialog.houseNumberField, dialog.houseNumberParams);
				dialog.houseRow.addView(dialog.houseExtField, dialog.houseExtParams);
			} else if (dialog.houseRow.getChildCount() == 1) {
				dialog.houseRow.addView(dialog.houseExtField, dialog.houseExtParams);
			}
			break;

		case 2:
			if (dialog.houseRow.getChildCount() == 0) {
				dialog.houseRow.addView(dialog.houseNumberField, dialog.houseNumberParams);
			} else if (dialog.houseRow.getChildCount() == 2) {
				dialog.houseRow.removeView(dialog.houseExtField);
			}
			break;
			
		default:
			dialog.houseRow.removeAllViews();
			break;
		}
		// Moving focus away lets the country field gain focus again later and reopen the picker.
		dialog.phoneField.requestFocus();
		dia.dismiss();
	}

}
