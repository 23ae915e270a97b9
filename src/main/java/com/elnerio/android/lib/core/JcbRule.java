/*
 * Configures CardRule for JCB cards.
 */
package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * JCB: 3528-3589, 16 digits.
 */
public final class JcbRule extends CardRule {

	public JcbRule() {
		// 352[89] covers 3528-3529; 35[3-8]\d covers 3530-3589.
		super(CardType.JCB, "352[89]|35[3-8]\\d", 3, 16);
	}
}
