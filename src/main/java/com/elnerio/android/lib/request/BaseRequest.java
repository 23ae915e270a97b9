/*
 * Holds what every command shares: the context, the parameter list and the device udid. The
 * constructor starts the list with version, language, command name and udid. Subclasses then
 * append their own pairs through addParam and the add helpers, and execute sends the list and
 * interprets the reply.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * This is the base class for server request objects.
 * 
 * 
 */
public abstract class BaseRequest {

	protected Context context;
	protected List params;
	protected String udid;

	protected BaseRequest(Context context) {
		this(context, null);
	}

	protected BaseRequest(Context context, String lang) {
		this.context = context;
		params = new ArrayList();
		addParam("v", "1.4");

		String language = lang;
		if (language == null) {
			language = Locale.getDefault().getLanguage();
		}

		// Java reports Hebrew as the legacy code "iw", so "he" is sent instead.
		if (language.equals("iw")) {
			language = "he";
		}

		addParam("lang", language);
		// getCommandName is called here, before the subclass's field initializers and constructor
		// body run, so an implementation must return its name without relying on subclass fields.
		addParam("cmd", getCommandName());

		udid = PaymentSession.getInstance().getUdid(context);
		addParam("udid", udid);
	}

	protected abstract String getCommandName();

	/**
	 * Adds a name value pair to the request params
	 * 
	 * @param name
	 * @param value
	 */
	protected final void addParam(String name, String value) {

		// Pairs whose name or value FormatUtil.isEmpty rejects are dropped silently, so optional
		// fields simply do not appear.
		if (FormatUtil.isEmpty(name) || FormatUtil.isEmpty(value)) {
			return;
		}

		params.add(new BasicNameValuePair(name, value));
	}

	public abstract Object execute() throws LibraryException;

	/**
	 * Adds the device signatures to the request
	 */
	protected final void addDeviceSignature() {

		String[] signatures = AppUtils.getDeviceSignatures(context);
		// Each signature becomes its own deviceSignature pair, so two signatures give two pairs
		// with that name.
		for (String sig : signatures) {
			addParam("deviceSignature", sig);
		}
	}

	/**
	 * Add the invoice details to the request, if any
	 */
	protected final void addInvoiceDetails() {

		PaymentSession session = PaymentSession.getInstance();

		ZooZInvoice invoice = session.getInvoice();
		if (invoice != null) {
			addParam("invoiceNumber", invoice.getInvoiceNumber());
			addParam("invoiceDetails", invoice.getInvoiceItemsString());
			addParam("invoiceAdditionalDetails", invoice.getInvoiceAdditionalDetails());
		}
	}

	/**
	 * Add the user info details to the request, if any
	 */
	protected final void addUserDetails() {

		PaymentSession session = PaymentSession.getInstance();

		UserInfo info = session.getUserInfo();

		if (info != null && info.getAttributes() != null) {
			// Every attribute value must be a String; any other type throws ClassCastException at
			// the cast.
			for (String name : (Set<String>) info.getAttributes().keySet()) {
				addParam(name, (String) info.getAttributes().get(name));
			}
		}
	}
}
