/*
 * Lets the keyboard's Done action, or an Enter key press, submit the form exactly as a tap on its
 * next button would.
 */
package com.elnerio.android.lib.billing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ConfirmOnEnterListener implements TextView.OnEditorActionListener {

        final AddCreditCardDialog form;

        ConfirmOnEnterListener(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for IME actions, so it is checked first. Only Enter's key-down counts,
            // so one press submits once.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                form.onClick(form.nextButton);
                return true;
            }

            return false;
        }

    }
