package com.elnerio.android.lib.model.period;

/**
 * How the carrier bills, by the server's "carrierBillingType" names: SMS is billed through the
 * message the device sends to the carrier's number.
 */
public enum CarrierBillingType {
	/**
	 * The constant names are the server's values; renaming one stops it matching.
	 */
	SMS
}
