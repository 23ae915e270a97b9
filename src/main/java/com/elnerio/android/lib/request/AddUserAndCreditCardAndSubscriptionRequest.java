/*
 * Sends the addUserAndCreditCardAndSubscription command, which registers the user with a card and
 * sets up a subscription in one call through postToLibrary. Beyond the card, user, amount, invoice
 * and device parameters, it sends the period count, period unit and recurring flag from the
 * session's PaymentState. execute stores any returned symmetric key in preferences and returns the
 * payment id and token.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.model.PaymentState;
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.model.UserInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddUserAndCreditCardAndSubscriptionRequest extends BaseRequest {

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	public AddUserAndCreditCardAndSubscriptionRequest(Context context, StoredCreditCard card,
			double amount, String currencyCode, String trxGuid) {
		super(context);

		addParam("cardNumber", card.getToken());
		addParam("cvvNumber", card.getCvv());
		addParam("expirationDate", dateFormat.format(card.getValidDate()));
		PaymentSession session = PaymentSession.getInstance();

		// The session must hold a UserInfo, since it is changed here without a null check.
		UserInfo info = session.getUserInfo();
		String ownerId = card.getOwnerId();
		addParam("userIdNumber", ownerId);
		info.setUserIdNumber(ownerId);

		info.putAttribute("addressZip", card.getPostalCode());

		String email = card.getEmail();
		info.putAttribute("email", email);
		info.setEmailAddress(email);
		session.setUserInfo(info);
		addUserDetails();

		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);

		// The session must hold a PaymentState whose period unit is not null. The count goes out
		// as text, the unit as its enum constant name and the flag as "true" or "false"; for
		// example, a count of 3 becomes "3".
		PaymentState state = session.getPaymentState();
		addParam("periodNumber", String.valueOf(state.getPeriodCount()));
		addParam("period", state.getPeriodUnit().name());
		addParam("recurring", String.valueOf(state.isRecurring()));

		addParam("trxGUID", trxGuid);
		addInvoiceDetails();
		addDeviceSignature();

	}

	@Override
	protected final String getCommandName() {
		return "addUserAndCreditCardAndSubscription";
	}

	@Override
	public final Object execute() throws LibraryException {
		return parsePaymentResult();
	}

	/**
	 * A returned symmetricKey is saved under SYMMETRIC_KEY before paymentId and paymentToken are
	 * read into the pair. A missing or null field leaves its side unset, and JSON errors become a
	 * LibraryException.
	 */
	private KeyValuePair parsePaymentResult() throws LibraryException {

		JSONObject result = ServerClient.getInstance().postToLibrary(params);
		KeyValuePair returnPair = new KeyValuePair();
		try {

			result = ResponseParser.unwrap(result);

			if (!result.isNull("symmetricKey")) {

				String symmetricKey = result.getString("symmetricKey");
				AppUtils.setStoredValue(context, AppUtils.PREFS_NAME,
						"SYMMETRIC_KEY", symmetricKey);
			}

			if (!result.isNull("paymentId")) {

				String paymentId = result.getString("paymentId");
				returnPair.setKey(paymentId);
			}

			if (!result.isNull("paymentToken")) {
				returnPair.setValue(result.getString("paymentToken"));
			}

			return returnPair;

		} catch (JSONException e) {
			throw new LibraryException(e.getMessage());
		}
	}

}
