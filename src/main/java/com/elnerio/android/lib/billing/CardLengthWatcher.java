/*
 * After each edit, moves focus to the email field once the CVV holds as many digits as the
 * detected brand uses. That is four for American Express and three for any other brand except
 * Other, which never advances.
 */
package com.elnerio.android.lib.billing;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.model.CardType;

final class CardLengthWatcher implements TextWatcher {
        final AddCreditCardDialog form;

        CardLengthWatcher(AddCreditCardDialog form) {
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
        	// updateCardBrand is called again for each test, up to three times per edit.
        	if(form.updateCardBrand(form.cardNumberField.getText().toString()) == CardType.AmericanExpress
        			&& form.cvvField.length() == 4) {
        		form.emailField.requestFocus();
        	} else if(form.updateCardBrand(form.cardNumberField.getText().toString()) != CardType.Other &&
        			form.updateCardBrand(form.cardNumberField.getText().toString()) != CardType.AmericanExpress &&
        				form.cvvField.length() == 3) {
        		form.emailField.requestFocus();
        	}
        }
    }
