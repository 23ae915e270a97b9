package com.elnerio.android.lib.dialogs.calendar;

/**
 * Told when the keyboard button in a CalendarDialog's title is pressed.
 */
public interface KeyboardListener {
	/**
	 * The dialog stays open after this call; only OK dismisses it.
	 */
	void toggleKeyboard();
}
