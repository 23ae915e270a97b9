/*
 * Checks the card number after each edit and reacts to its brand. A valid number of an accepted
 * brand sets the CVV length limit and moves on to the expiry field. An unaccepted brand, or a
 * complete invalid number, hides the keyboard and shows an error dialog whose dismiss listener
 * brings the keyboard back. The CVV field is locked to zero characters while the number is
 * invalid.
 */
package com.elnerio.android.lib.billing;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.CardValidator;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.model.CardType;

final class CardNumberWatcher implements TextWatcher {
        final AddCreditCardDialog form;

        CardNumberWatcher(AddCreditCardDialog form) {
            this.form = form;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The brand is refreshed on every keystroke too; the returned type is not used here.
            form.updateCardBrand(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            CardType cardType = form.updateCardBrand(form.cardNumberField.getText().toString());

            boolean validString = CardValidator.isValidCardNumber(form.cardNumberField.getText().toString(), cardType);
            
            //prevent the _cvv field from typing if the number is not valid
            InputFilter[] filters = new InputFilter[1];
           
            if (validString) {

                PaymentSession paySession = PaymentSession.getInstance();
                if (paySession.isCardTypeAccepted(cardType)) {
                                       
                    // Example: an American Express number gets a four-digit CVV limit and every
                    // other accepted brand gets three. setFilters replaces all existing CVV
                    // filters with this one.
                    int maxLength = 3;
                    if (CardType.AmericanExpress == cardType) {
                        maxLength = 4;
                    }
                    filters[0] = new InputFilter.LengthFilter(maxLength);
                    form.cvvField.setFilters(filters);

                    // focus the expiry field when a card is done
                    if (cardType == CardType.VISA || cardType == CardType.MasterCard || cardType == CardType.Other) {

                        // These brands advance only at 16 characters, so a valid shorter number
                        // stays in place. Any other accepted brand advances as soon as it
                        // validates.
                        if (form.cardNumberField.length() == 16) {
                            form.expiryField.requestFocus();
                        }
                    } else {
                        form.expiryField.requestFocus();
                    }
                    
                } else {
                    form.inputMethodManager.hideSoftInputFromWindow(form.getCurrentFocus().getWindowToken(), 0);
                    MessageDialog msgDialog = new MessageDialog(form.getContext(), ResourceUtil.getString(R.string.error), cardType.name() + " " + ResourceUtil.getString(R.string.not_accepted), false, null);
                    msgDialog.setOnDismissListener(new CardTypeErrorDismissListener(this));
                    msgDialog.show();
                }
            } else {
                // A zero-length filter blocks all CVV typing until the number validates again.
                filters[0] = new InputFilter.LengthFilter(0);
                form.cvvField.setFilters(filters);

                // report an invalid card only once 16 digits are entered
                if (form.cardNumberField.length() == 16) {
                    form.inputMethodManager.hideSoftInputFromWindow(form.getCurrentFocus().getWindowToken(), 0);
                    MessageDialog msgDialog = new MessageDialog(form.getContext(), ResourceUtil.getString(R.string.error), ResourceUtil.getString(R.string.invalid_credit_card), false, null);
                    msgDialog.setOnDismissListener(new InvalidCardDismissListener(this));
                    msgDialog.show();
                }
            }
        }
    }
