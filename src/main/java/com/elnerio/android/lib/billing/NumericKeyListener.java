package com.elnerio.android.lib.billing;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only digits into the card number, CVV and owner ID fields.
 */
final class NumericKeyListener extends NumberKeyListener {

    /**
     * Only these ten characters are kept; spaces, dashes and signs, typed or pasted, are dropped.
     */
    private static final char[] DIGITS = "0123456789".toCharArray();

    /**
     * The form only says which dialog the listener serves.
     */
    NumericKeyListener(AddCreditCardDialog form) {
    }

    @Override
    protected char[] getAcceptedChars() {
        return DIGITS;
    }

    @Override
    public int getInputType() {
        // This asks for a numeric keyboard; DIGITS still decides what is kept.
        return InputType.TYPE_CLASS_NUMBER;
    }
}
