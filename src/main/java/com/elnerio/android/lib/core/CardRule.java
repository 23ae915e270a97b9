package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

import java.util.regex.Pattern;

/**
 * One card brand: the number prefixes that identify it, the lengths its numbers have and the
 * length of its security code. The Luhn check is CardValidator's.
 */
public abstract class CardRule {

	private final CardType type;
	private final Pattern digits;
	private final int[] lengths;
	private final int securityCodeLength;

	protected CardRule(CardType type, String prefix, int securityCodeLength, int... lengths) {
		this.type = type;
		// This is a whole-string match of a prefix, then digits. With "3[47]", "3712" matches, but
		// "3" and "33" do not.
		this.digits = Pattern.compile("(" + prefix + ")\\d*");
		this.securityCodeLength = securityCodeLength;
		this.lengths = lengths;
	}

	/**
	 * The brand when the number, whole or still being typed, starts with one of its prefixes and is
	 * no longer than its longest numbers; null otherwise.
	 */
	public CardType detectCardType(String cardNumber) {
		// lengths must be ascending, because the last entry caps the number, e.g. 19 for VISA.
		if (cardNumber == null || cardNumber.length() > lengths[lengths.length - 1]
				|| !digits.matcher(cardNumber).matches()) {
			return null;
		}
		return type;
	}

	public boolean isValidCardNumber(String cardNumber) {
		if (detectCardType(cardNumber) == null) {
			return false;
		}
		for (int length : lengths) {
			if (cardNumber.length() == length) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidSecurityCode(String cvv) {
		// The code must be exactly securityCodeLength digits. For 3, "123" passes, while "12" and
		// "12a" fail.
		return cvv != null && cvv.matches("\\d{" + securityCodeLength + "}");
	}
}
