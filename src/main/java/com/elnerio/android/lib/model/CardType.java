/*
 * Lists the card brands the library knows, each bound to a small and a large drawable resource
 * used when a card is shown.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;

/**
 * List of supported credit card types.
 * 
 */
public enum CardType
{
	VISA(R.drawable.cards_visa_s, R.drawable.cards_visa_l),
	MasterCard(R.drawable.cards_mastercard_s, R.drawable.cards_mastercard_l),
	AmericanExpress(R.drawable.cards_americanexpress_s, R.drawable.cards_americanexpress_l),
	Discover(R.drawable.cards_discover_s, R.drawable.cards_discover_l),
	Diners(R.drawable.cards_diners_s, R.drawable.cards_diners_l),
	JCB(R.drawable.cards_jcb_s, R.drawable.cards_jcb_l),
	Other(R.drawable.cards_other_s, R.drawable.cards_other_l),
	/**
	 * These two constants reuse the VISA and MasterCard drawables, so they look the same as their
	 * base brands.
	 */
	LeumiVisa(R.drawable.cards_visa_s, R.drawable.cards_visa_l),
	LeumiMasterCard(R.drawable.cards_mastercard_s, R.drawable.cards_mastercard_l);

	int smallIconRes;

	public final int getSmallIconRes()
	{

		return smallIconRes;
	}

	/**
	 * Read directly by CreditCard.getLargeIconRes through package access; this enum offers no
	 * getter for it.
	 */
	int largeIconRes;

	private CardType(int smallIconRes, int largeIconRes)
	{
		this.smallIconRes = smallIconRes;
		this.largeIconRes = largeIconRes;
	}
}
