/*
 * Stores the picked expiry month and year on the form, shows them, and moves focus to the CVV
 * field.
 */
package com.elnerio.android.lib.billing;

import java.util.Calendar;

import com.elnerio.android.lib.dialogs.calendar.CalendarDateSetListener;

final class DatePickedCallback implements CalendarDateSetListener {
    final AddCreditCardDialog form;

    DatePickedCallback(AddCreditCardDialog form) {
        this.form = form;
    }

    @Override
    public void onDateSet(Calendar calendar) {
        form.expiryMonth = calendar.get(Calendar.MONTH);
        form.expiryYear = calendar.get(Calendar.YEAR);

        // Calendar months start at 0, and the int sum runs before the string join, so month index
        // 2 shows as 3/ followed by the year.
        form.expiryField.setText(form.expiryMonth + 1 + "/" + form.expiryYear);
        form.cvvField.requestFocus();
    }
}
