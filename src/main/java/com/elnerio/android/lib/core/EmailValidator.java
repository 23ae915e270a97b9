package com.elnerio.android.lib.core;

import android.util.Patterns;

/**
 * Checks that a text is an e-mail address.
 */
public final class EmailValidator {

	public boolean isValid(String email) {
		// matches() needs the whole text to be one address, not merely contain one.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
