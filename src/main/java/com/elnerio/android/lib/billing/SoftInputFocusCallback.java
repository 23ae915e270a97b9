/*
 * Calendar keyboard callback that forces the soft keyboard open through the form's input method
 * manager, then puts focus on the card number field.
 */
package com.elnerio.android.lib.billing;

import android.view.inputmethod.InputMethodManager;

import com.elnerio.android.lib.dialogs.calendar.KeyboardListener;

final class SoftInputFocusCallback implements KeyboardListener {
        final AddCreditCardDialog form;

        SoftInputFocusCallback(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public void toggleKeyboard() {
            form.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            //make sure to set the focus after the keyboard pops up
            form.cardNumberField.requestFocus();
        }
    }
