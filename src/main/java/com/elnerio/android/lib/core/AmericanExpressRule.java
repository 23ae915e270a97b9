package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * American Express: 34 or 37, 15 digits, with a 4-digit security code.
 */
public final class AmericanExpressRule extends CardRule {

	public AmericanExpressRule() {
		// The single length, 15, is also the most detectCardType lets through.
		super(CardType.AmericanExpress, "3[47]", 4, 15);
	}
}
