/*
 * Moves focus to the expiry field on the keyboard's Next action or on an Enter key event, and
 * consumes the event.
 */
package com.elnerio.android.lib.billing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class NextFieldListener implements TextView.OnEditorActionListener {
        final AddCreditCardDialog form;

        NextFieldListener(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Unlike ConfirmOnEnterListener, this does not check the key action, so both the down
            // and up events of Enter match.
            if(actionId == EditorInfo.IME_ACTION_NEXT || event != null &&
                     event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    form.expiryField.requestFocus();
                return true;
            }
            return false;
        }
    }
