/*
 * Configures CardRule for Discover cards.
 */
package com.elnerio.android.lib.core;

import com.elnerio.android.lib.model.CardType;

/**
 * Discover: 6011, 622126-622925, 644-649 or 65, 16 digits.
 */
public final class DiscoverRule extends CardRule {

	public DiscoverRule() {
		// The five 622 alternatives cover 622126 through 622925 digit by digit.
		super(CardType.Discover, "6011|62212[6-9]|6221[3-9]\\d|622[2-8]\\d\\d|6229[01]\\d|62292[0-5]|64[4-9]|65", 3, 16);
	}
}
