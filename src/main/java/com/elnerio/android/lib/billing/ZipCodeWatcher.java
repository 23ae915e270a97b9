/*
 * After each edit, checks whether the owner ID field holds exactly 9 characters. If so, it moves
 * focus to the zip code field when the session flag ZIP_CODE_REQUIRED is true, and otherwise to
 * the next button.
 */
package com.elnerio.android.lib.billing;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.PaymentSession;

final class ZipCodeWatcher implements TextWatcher {
        final AddCreditCardDialog form;

        ZipCodeWatcher(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any other length, including 10 or more, leaves focus where it is.
            if (form.ownerIdField.getText().length() == 9) {
                Boolean isZipCodeRequired = PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED");
                if(isZipCodeRequired){
                    form.zipCodeField.requestFocus();
                }else{
                    form.nextButton.requestFocus();
                }
            }
        }
    }
