package com.elnerio.android.lib.billing;

import android.view.View;

/**
 * When the user focuses on the country field
 * this listener brings up the list of countries
 */
final class CountryFocusListener implements View.OnFocusChangeListener
{
	final BillingInfoDialog owner;
	
	CountryFocusListener(BillingInfoDialog owner)
	{
		this.owner=owner;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		// Opens the picker on each focus gain; choosing a country moves focus to the street.
		if (hasFocus)
		{
			owner.showCountryPicker();
		}
	}
}
