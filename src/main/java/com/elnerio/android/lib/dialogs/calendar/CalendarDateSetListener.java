package com.elnerio.android.lib.dialogs.calendar;

import java.util.Calendar;

/**
 * Told the date picked in a CalendarDialog.
 */
public interface CalendarDateSetListener {
	/**
	 * The Calendar passed is a fresh one within the dialog's bounds; changing it leaves the bounds
	 * untouched.
	 */
	void onDateSet(Calendar calendar);
}
