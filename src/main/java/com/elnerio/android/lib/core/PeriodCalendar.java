/*
 * Turns a payment state's period unit and count into the calendar moment that far ahead of now.
 * Returns null when the state is null or its unit matches none of the cases.
 */
package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.PaymentState;

import java.util.Calendar;

public final class PeriodCalendar
{

    public static Calendar toCalendar(PaymentState paymentState)
    {
        Calendar result = null;

        if (paymentState != null)
        {
            Calendar calendar = Calendar.getInstance();

            // -1 marks that no case matched, so an unhandled unit leaves the result null.
            int calendarField = -1;

            switch (paymentState.getPeriodUnit())
            {
                case second:
                    calendarField = Calendar.MINUTE;
                    break;
                case minute:
                    calendarField = Calendar.MINUTE;
                    break;
                case hour:
                    calendarField = Calendar.HOUR_OF_DAY;
                    break;
                case day:
                    calendarField = Calendar.DAY_OF_MONTH;
                    break;
                case week:
                    calendarField = Calendar.WEEK_OF_YEAR;
                    break;
                case month:
                    calendarField = Calendar.MONTH;
                    break;
                case year:
                    calendarField = Calendar.YEAR;
                    break;
            }

            if (calendarField != -1)
            {
                // add carries into larger fields: unit day with count 10 on the 25th of a 30-day
                // month lands on the 5th of the next month.
                calendar.add(calendarField, paymentState.getPeriodCount());

                result = calendar;
            }
        }

        return result;
    }
}
