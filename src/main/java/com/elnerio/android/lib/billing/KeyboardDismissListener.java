/*
 * Dismiss listener that forces the soft keyboard open when its dialog closes, using the form's
 * shared input method manager, so typing can resume in the card form.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class KeyboardDismissListener implements DialogInterface.OnDismissListener {
        final AddCreditCardDialog form;

        KeyboardDismissListener(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            form.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
