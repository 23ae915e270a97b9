package com.elnerio.android.lib.billing;

import android.view.inputmethod.InputMethodManager;

import com.elnerio.android.lib.dialogs.calendar.KeyboardListener;

/**
 * Listener for the title button, used to toggle the keyboard
 */
final class KeyboardToggleCallback implements KeyboardListener
{
	final BillingInfoDialog owner;

	KeyboardToggleCallback(BillingInfoDialog owner)
	{
		this.owner=owner;
	}
	
	/**
	 * Called when the keyboard toggle button is pressed on the 
	 * calendar title bar.
	 */
	@Override
	public final void toggleKeyboard()
	{
		// Get input method
		owner.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// Give back the focus
		owner.lastNameField.requestFocus();
	}
}
