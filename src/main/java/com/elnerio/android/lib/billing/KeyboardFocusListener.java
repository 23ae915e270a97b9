/*
 * Acts only on a gain of focus; losing focus does nothing. The forced show goes through the form's
 * shared input method manager, as the other keyboard helpers in this package do.
 */
package com.elnerio.android.lib.billing;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard when the field gains focus.
 */
final class KeyboardFocusListener implements View.OnFocusChangeListener {
    final AddCreditCardDialog form;

    KeyboardFocusListener(AddCreditCardDialog form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            form.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
