/*
 * Gives CardRule the Diners prefix pattern, a 3-digit code and one length.
 */
package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * Diners Club: 300-305, 3095, 36, 38 or 39, 14 digits.
 */
public final class DinersRule extends CardRule {

	public DinersRule() {
		super(CardType.Diners, "30[0-5]|3095|3[689]", 3, 14);
	}
}
