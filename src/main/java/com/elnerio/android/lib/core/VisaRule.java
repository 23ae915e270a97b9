package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * VISA: numbers start with 4 and have 13, 16 or 19 digits.
 */
public final class VisaRule extends CardRule {

	public VisaRule() {
		// The lengths ascend, and 19, the last, caps a number still being typed.
		super(CardType.VISA, "4", 3, 13, 16, 19);
	}
}
