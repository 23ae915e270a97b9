package com.elnerio.android.lib.model;

import java.io.Serializable;

/**
 * One invoice line. Its item string joins the fields with "|", so that items can in turn be joined
 * with ";;" into the invoiceDetails request parameter.
 */
public class InvoiceItem implements Serializable {

	/**
	 * The id is fixed, so serialized items stay readable only while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private final String description;
	private final double amount;
	private final double quantity;
	private final String details;
	private final String deeplink;

	public InvoiceItem(String description, double amount, double quantity, String details, String deeplink) {
		this.description = description;
		this.amount = amount;
		this.quantity = quantity;
		this.details = details;
		this.deeplink = deeplink;
	}

	/**
	 * For example "Coke|2.0|0.5|123DD|"; a null text field is left empty.
	 */
	public String getItemString() {
		// amount and quantity print through Double.toString: 2 gives "2.0" and 10000000 gives
		// "1.0E7".
		return text(description) + "|" + amount + "|" + quantity + "|" + text(details) + "|" + text(deeplink);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
