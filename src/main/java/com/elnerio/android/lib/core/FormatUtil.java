/*
 * Static helpers for text shown to the user: amounts with two decimals, amounts with a currency
 * symbol and code, and a test for null or empty strings.
 */
package com.elnerio.android.lib.core;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public final class FormatUtil
{

    /**
     * The pattern always prints two decimals and at least one integer digit, so 0.5 becomes
     * "0.50".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm d MMM yyyy");
    private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

    public static String formatNumber(double amount)
    {
        return DECIMAL_FORMAT.format(amount);
    }

    public static String formatWithUnit(double amount, String currencyCode)
    {
        // A zero amount yields a bare "0" with no symbol or code; 12.5 with EUR gives the
        // CurrencyUtil symbol followed by "12.50 EUR".
        String result = "0";

        if (amount != 0.0)
        {
            result = CurrencyUtil.getSymbol(currencyCode) + DECIMAL_FORMAT.format(amount) + " " + currencyCode;
        }

        return result;
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
