/*
 * Receives the date picked in the calendar dialog, stores its parts on the owning
 * BillingInfoDialog, shows it in the birth-date field and moves focus to the identity field.
 */
package com.elnerio.android.lib.billing;

import com.elnerio.android.lib.dialogs.calendar.CalendarDateSetListener;

import java.util.Calendar;
import java.util.Date;

final class DateSetListener implements CalendarDateSetListener
{
	/**
	 * Default constructor
	 */
	DateSetListener(BillingInfoDialog owner)
	{
		this.owner=owner;
	}
	
	final private BillingInfoDialog owner;
	
	@Override
	public final void onDateSet(Calendar calendar)
	{
		owner.day = calendar.get(Calendar.DAY_OF_MONTH);
		owner.month = calendar.get(Calendar.MONTH);
		// Stored as years since 1900, as the Date(int, int, int) constructor expects: 1985 becomes
		// 85.
		owner.year = calendar.get(Calendar.YEAR) - 1900;
		{
			java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(owner.getContext());
			String dateOfBirth = df.format(new Date(owner.year, owner.month, owner.day));
			owner.birthDateField.setText( dateOfBirth );
		}
		owner.identityField.requestFocus();
	}
}
