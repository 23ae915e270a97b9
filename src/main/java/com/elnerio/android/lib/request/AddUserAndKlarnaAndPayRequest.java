/*
 * Sends the addUserAndKlarnaAndPay command, registering the user in the same call with no card
 * data. The constructor passes the chosen language to the base class and adds user, amount,
 * invoice and device parameters. execute posts through postToLibrary, keeps any returned symmetric
 * key in preferences and returns the payment id and token.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.model.ZooZInvoice;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddUserAndKlarnaAndPayRequest extends BaseRequest {

	public AddUserAndKlarnaAndPayRequest(Context context, String lang,
			double amount, String currencyCode, String trxGuid) {

		// A null lang makes the base class fall back to the device's default language.
		super(context, lang);

		addUserDetails();

		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);

		addParam("trxGUID", trxGuid);

		ZooZInvoice invoice = PaymentSession.getInstance().getInvoice();
		if (invoice == null) {
			invoice = new ZooZInvoice();
			invoice.addItem("Coke", 2.0, 0.5, "123DD", "Testing Klarna");
		}
		// The invoice is put in the session before addInvoiceDetails, which reads it from there to
		// add the invoice parameters.
		PaymentSession.getInstance().setInvoice(invoice);

		addInvoiceDetails();
		addDeviceSignature();
	}

	/**
	 * Returns paymentId as key and paymentToken as value; either side stays unset when its field
	 * is missing or JSON null.
	 */
	public final KeyValuePair parsePaymentResult() throws LibraryException {

		JSONObject result = ServerClient.getInstance().postToLibrary(params);
		KeyValuePair returnPair = new KeyValuePair();

		try {

			result = ResponseParser.unwrap(result);

			if (!result.isNull("symmetricKey")) {

				String symmetricKey = result
						.getString("symmetricKey");
				AppUtils.setStoredValue(context, AppUtils.PREFS_NAME,
						"SYMMETRIC_KEY", symmetricKey);
			}

			if (!result.isNull("paymentId")) {

				String paymentId = result.getString("paymentId");
				returnPair.setKey(paymentId);
			}

			if (!result.isNull("paymentToken")) {
				returnPair.setValue(result
						.getString("paymentToken"));
			}

			return returnPair;

		} catch (JSONException e) {
			throw new LibraryException(e.getMessage());
		}
	}

	@Override
	protected final String getCommandName() {
		return "addUserAndKlarnaAndPay";
	}

	@Override
	public final Object execute() throws LibraryException {

		return parsePaymentResult();
	}

}
