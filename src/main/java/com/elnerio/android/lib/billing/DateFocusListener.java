package com.elnerio.android.lib.billing;

import android.view.View;
import android.view.ViewGroup;

import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.dialogs.calendar.CalendarDialog;

import java.util.Calendar;

/**
 * When this listener is brought up to the focus,
 * a calendar dialog will be opened, this listener will
 * bind the calendar dialog output with the field
 */
final class DateFocusListener implements View.OnFocusChangeListener
{
	final BillingInfoDialog owner;
	
	DateFocusListener(BillingInfoDialog owner)
	{
		this.owner=owner;
	}

	/** Last calendar dialog that brought up the focus field */
	private CalendarDialog datePicker;
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if (hasFocus)
		{
			// Opens a new calendar only if none is showing, since focus may arrive again while one
			// is open.
			if (datePicker == null || ! datePicker.isShowing())
			{
				// Birth date
				Calendar now=Calendar.getInstance();
				Calendar birthDate=Calendar.getInstance();
				// Earliest date is 1 January, 150 years before the current year; the latest is
				// today.
				birthDate.set(now.get(Calendar.YEAR) - 150, Calendar.JANUARY, 1);
				
				datePicker=new CalendarDialog
				(
					owner.getContext()
					,owner.calendarListener
					,owner.keyboardCallback
					,now
					,birthDate
					,now
					,true
				);
				// Width is 50 dp, with the height fitting the content.
				datePicker.getWindow().setLayout(DimenUtil.dpToPx(50),ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// Hide any current keyboards
				owner.inputMethodManager.hideSoftInputFromWindow(owner.birthDateField.getWindowToken(), 0);
				datePicker.show();
			}
		}
	}
}
