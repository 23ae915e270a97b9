package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.FormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an invoice that can be paid via the library. See
 * {@link com.elnerio.android.lib.PaymentSession}.
 * 
 * 
 */
public class ZooZInvoice implements Serializable {
	
	private static final long serialVersionUID = 1551824028922805941L;
	
	private List invoiceItems;
	private String invoiceNumber;
	private String invoiceAdditionalDetails;
	private String invoiceItemsString = null;

	/**
	 * 
	 * Constructs a new default invoice.
	 * 
	 */
	public ZooZInvoice() {
		
		super();
		// The list starts empty rather than null, so the iteration in getInvoiceItemsString never
		// fails on a fresh invoice.
		invoiceItems = new ArrayList();
	}

	/**
	 * 
	 * @param description
	 *            identification for the item line
	 * @param amount
	 *            the value of the item for single unit of measure i.e. "price"
	 * @param quantity
	 *            " number of units being payed
	 * @param details
	 *            any additional optional data for the item
	 */
	public void addItem(String description, double amount, double quantity, String details, String deeplink) {
		InvoiceItem item = new InvoiceItem(description, amount, quantity, details, deeplink);
		invoiceItems.add(item);
	}

	/**
	 * Returns the additional details for this invoice.
	 * 
	 * @return
	 */
	public String getInvoiceAdditionalDetails() {
		return invoiceAdditionalDetails;
	}

	/**
	 * Returns the list of this invoice's items in string format (each item will
	 * be converted to string, using the InvoiceItem's getItemString method)
	 * 
	 * @return
	 */
	public String getInvoiceItemsString() {
		// The joined string is built once and cached. Items added afterwards are not reflected
		// unless the cache is empty, because a non-empty cached value is returned as is.
		if (FormatUtil.isEmpty(invoiceItemsString)) {
			StringBuilder sb = new StringBuilder();
			for (Iterator iterator = invoiceItems.iterator(); iterator.hasNext();) {
				InvoiceItem item = (InvoiceItem) iterator.next();
				
				// Every item ends with ";;", so the result has a trailing separator whenever there
				// is at least one item.
				sb.append(item.getItemString()).append(";;");
			}
			invoiceItemsString = sb.toString();
		}

		return invoiceItemsString;
	}

	/**
	 * Returns this invoice's number.
	 * 
	 * @return
	 */
	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * Set additional details for this invoice.
	 * 
	 * @param invoiceAdditionalDetails
	 */
	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails) {
		this.invoiceAdditionalDetails = invoiceAdditionalDetails;
	}

	/**
	 * 
	 * @param invoiceItemsString
	 * 
	 */
	public void setInvoiceItemsString(String invoiceItemsString) {
		// A non-empty value set here replaces the computed string, and getInvoiceItemsString then
		// returns it instead of rebuilding from the items.
		this.invoiceItemsString = invoiceItemsString;
	}

	/**
	 * Set this invoice's number.
	 * 
	 * @param invoiceNumber
	 */
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

}
