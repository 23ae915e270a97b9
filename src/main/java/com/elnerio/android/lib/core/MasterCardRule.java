package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * MasterCard: 51-55 or 2221-2720, 16 digits; also the 8- or 9-digit local cards that CardValidator
 * counts as MasterCard.
 */
public final class MasterCardRule extends CardRule {

	public MasterCardRule() {
		super(CardType.MasterCard, "5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720", 3, 16);
	}

	@Override
	public boolean isValidCardNumber(String cardNumber) {
		// An 8- or 9-digit number passes on length alone, whatever its prefix, even when
		// detectCardType returns null for it.
		return super.isValidCardNumber(cardNumber) || cardNumber != null && cardNumber.matches("\\d{8,9}");
	}
}
