package com.elnerio.android.lib.core;

import java.util.Currency;

/**
 * Currency symbols for ISO 4217 codes.
 */
public final class CurrencyUtil {

	private CurrencyUtil() {
	}

	/**
	 * The symbol of the currency, e.g. "$" for USD; "" for a code that names no currency.
	 */
	public static String getSymbol(String currencyCode) {
		try {
			return Currency.getInstance(currencyCode).getSymbol();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
