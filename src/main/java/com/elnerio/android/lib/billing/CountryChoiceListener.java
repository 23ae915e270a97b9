package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

/**
 * The user has chosen a country for their billing address.
 * Fields change based on the country
 */
final class CountryChoiceListener implements DialogInterface.OnClickListener
{
	/** Country names */
	final CharSequence[] countryNames;
	/** Dialing codes provided */
	final CharSequence[] dialingCodes;
	
	/**
	 * Default constructor
	 * @param countryNames
	 * List of country names
	 * @param dialingCodes
	 * List of dialing codes just like the country names
	 */
	CountryChoiceListener(BillingInfoDialog owner, final CharSequence[] countryNames, final CharSequence[] dialingCodes)
	{
		this.owner=owner;
		this.countryNames = countryNames;
		this.dialingCodes = dialingCodes;
	}
	
	final BillingInfoDialog owner;
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which indexes both arrays, so they must have the same length and order.
		owner.countryField.setText( countryNames[which] );
		owner.phoneCodeField.setText( dialingCodes[which] );
		
		// Called after the country text is set; validation later compares that text with the names
		// used for the house fields.
		BillingInfoDialog.updateHouseFields(owner, which);
		
		// Next, focus on the street
		owner.streetField.requestFocus();
		// Dismissed after the focus moves to the street.
		dialog.dismiss();
	}
}
