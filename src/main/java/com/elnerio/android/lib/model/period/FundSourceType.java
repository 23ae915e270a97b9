package com.elnerio.android.lib.model.period;

/**
 * The kinds of stored fund source the server lists, by their "fundSourceType" names.
 */
public enum FundSourceType {
	CreditCard, PayPal;

	/**
	 * The type of that name, or null for one this library does not know.
	 */
	public static FundSourceType fromName(String name) {
		try {
			// valueOf is case-sensitive and throws NullPointerException for null, which is not
			// caught.
			return valueOf(name);
		} catch (IllegalArgumentException unknownType) {
			return null;
		}
	}
}
