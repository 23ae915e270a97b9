/*
 * Checks payment card numbers and security codes by delegating to one CardRule per brand, kept in
 * static fields shared by all calls. detectCardType picks a CardType from the rules, and the two
 * validators dispatch on a CardType. A number that passes its brand check must then pass the Luhn
 * checksum, except 8- or 9-character MasterCard numbers.
 */
package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

public final class CardValidator {

	private static CardRule masterCardRule = new MasterCardRule();
	private static CardRule americanExpressRule = new AmericanExpressRule();
	private static CardRule dinersRule = new DinersRule();
	private static CardRule discoverRule = new DiscoverRule();
	public static CardRule visaRule = new VisaRule();
	public static CardRule jcbRule = new JcbRule();

	/**
	 * The first rule returning non-null decides the type, so this order settles any number that
	 * more than one rule would accept. With no match, length 8 or 9 gives MasterCard and any other
	 * length gives Other.
	 */
	public static CardType detectCardType(String cardNumber) {

		CardType type = masterCardRule.detectCardType(cardNumber);

		if (type == null) {
			type = americanExpressRule.detectCardType(cardNumber);		
		}

		if (type == null) {
			type = dinersRule.detectCardType(cardNumber);
		}

		if (type == null) {
			type = discoverRule.detectCardType(cardNumber);
		}

		if (type == null) {
			type = visaRule.detectCardType(cardNumber);
		}

		if (type == null) {
			type = jcbRule.detectCardType(cardNumber);
		}

		if (type == null) {
			if (!(cardNumber.length() == 8 || cardNumber.length() == 9)) {
				type = CardType.Other;
			} else {            //An unmatched number of length 8-9 is treated as MasterCard
				type = CardType.MasterCard;			
			}
		}

		return type;
	}

	/**
	 * A null type or an empty number gives false before any rule runs.
	 */
	public static boolean isValidCardNumber(String cardNumber, CardType type) {

		if (type == null || FormatUtil.isEmpty(cardNumber)) {
			return false;
		}

		boolean valid = false;
		int length = cardNumber.length();

		// Other needs no brand rule for lengths other than 8 and 9 but still faces the checksum
		// below; Other with length 8 or 9 keeps valid false and so fails.
		if (type.equals(CardType.Other) && !(length == 8 || length == 9)) {
			valid = true;
		}

		if (type.equals(CardType.MasterCard)) {
			valid = masterCardRule.isValidCardNumber(cardNumber);

			//A MasterCard number of length 8-9 skips the checksum
			if(length == 8 || length == 9) {
				return valid;
			}
		}

		if (type.equals(CardType.AmericanExpress)) {
			valid = americanExpressRule.isValidCardNumber(cardNumber);
		}

		if (type.equals(CardType.Diners)) {
			valid = dinersRule.isValidCardNumber(cardNumber);
		}

		if (type.equals(CardType.Discover)) {
			valid = discoverRule.isValidCardNumber(cardNumber);
		}

		if (type.equals(CardType.VISA)) {
			valid = visaRule.isValidCardNumber(cardNumber);
		}

		if (type.equals(CardType.JCB)) {
			valid = jcbRule.isValidCardNumber(cardNumber);
		}

		if (!valid) {
			return false;
		}

		//Luhn checksum
		char[] digitChars = cardNumber.toCharArray();
		int[] digits = new int[digitChars.length];

		for (int i = 0; i < digitChars.length; i++) {
			digits[i] = Character.getNumericValue(digitChars[i]);
		}

		// Every second digit, counting leftward from the second-to-last, is doubled, and 9 is
		// subtracted when the result is above 9. For "59", 5 becomes 10 and then 1, and 1 + 9 = 10
		// passes; for "18", 2 + 8 = 10 passes.
		for (int i = digits.length - 2; i >= 0; i -= 2) {

			digits[i] = digits[i] * 2;

			if (digits[i] > 9) {
				digits[i] = digits[i] - 9;
			}
		}

		int sum = 0;

		for (int i = 0; i < digits.length; i++) {
			sum += digits[i];
		}

		return (sum % 10 == 0);
	}

	/**
	 * Other accepts exactly 3 characters and otherwise reaches false. Each brand uses its rule,
	 * and a null type or a type no branch covers gives false.
	 */
	public static boolean isValidSecurityCode(String cvv, CardType type) {
		if (type == null) {
			return false;
		}

		boolean valid = false;

		if (type.equals(CardType.Other) && cvv.length() == 3) {
			return true;
		}

		if (type.equals(CardType.MasterCard)) {
			valid = masterCardRule.isValidSecurityCode(cvv);
		}

		if (type.equals(CardType.AmericanExpress)) {
			valid = americanExpressRule.isValidSecurityCode(cvv);
		}

		if (type.equals(CardType.Diners)) {
			valid = dinersRule.isValidSecurityCode(cvv);
		}

		if (type.equals(CardType.Discover)) {
			valid = discoverRule.isValidSecurityCode(cvv);
		}

		if (type.equals(CardType.VISA)) {
			valid = visaRule.isValidSecurityCode(cvv);
		}

		if (type.equals(CardType.JCB)) {
			valid = jcbRule.isValidSecurityCode(cvv);
		}

		return valid;
	}

}
