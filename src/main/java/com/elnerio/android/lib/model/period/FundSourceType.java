package com.elnerio.android.lib.model.period;

/**
 * The kinds of stored fund source the server lists, by their "fundSourceType" names.
 */
public enum FundSourceType {
	CreditCard, PayPal
}
