package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the invoice item which di used for charging single transaction.
 * 
 *
 */
public class TrxItems implements Serializable {

	private static final long serialVersionUID = 579073750424248863L;
	
	private List trxItems;
	private String trxNum;
	private String trxAdditionalDetails;
	
	public TrxItems() {
		super();
		// The list starts empty rather than null, so addItem and getTrxItemsString never see a
		// null list.
		trxItems = new ArrayList();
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
		trxItems.add(item);
	}

	public String getTrxAdditionalDetails() {
		return trxAdditionalDetails;
	}

	/**
	 * Returns the live backing list, so changes made by callers alter this transaction's items.
	 */
	public List getTrxItems() {
		return trxItems;
	}

	/**
	 * Each item string is followed by ";;", including the last one, so two items give "a;;b;;" and
	 * no items give "".
	 */
	public String getTrxItemsString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator iterator = trxItems.iterator(); iterator.hasNext();) {
			InvoiceItem item = (InvoiceItem) iterator.next();
			
			sb.append(item.getItemString()).append(";;");
		}

		return sb.toString();
	}

	public String getTrxNum() {
		return trxNum;
	}

	public void setTrxAdditionalDetails(String trxAdditionalDetails) {
		this.trxAdditionalDetails = trxAdditionalDetails;
	}

	public void setTrxNum(String trxNum) {
		this.trxNum = trxNum;
	}

}
