/*
 * Sends the doPay command to charge a fund source the user already has, identified by its id and
 * authorised by the PIN's SHA-1 Base64 digest. The constructor gathers user, amount, transaction,
 * PIN, fund source and invoice parameters. execute encrypts the session's APP_KEY with the stored
 * symmetric key, posts through postSecured and returns the payment id and token.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.KeyValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class performs a purchase for a previously captured payment method.
 * 
 * 
 */
public final class DoPayRequest extends BaseRequest {

    public DoPayRequest(Context context, String pinCode, double amount, String currencyCode,
            int fundSourceId, String trxGuid) {
        super(context);

        addUserDetails();
        // A double prints with a decimal part, so an amount of 25 is sent as "25.0".
        addParam("amount", String.valueOf(amount));
        addParam("currencyCode", currencyCode);
        addParam("trxGUID", trxGuid);
        addParam("pinCode", CryptoUtil.sha1Base64(pinCode));
        // The id text is never empty, so it is always sent; an id of 0 goes out as "0".
        addParam("fundSourceId", String.valueOf(fundSourceId));
        addInvoiceDetails();
    }

    /**
     * Parses the payment result from JSON to a KeyValuePair object
     * 
     * @return A KeyValuePair of payment id and payment token
     * @throws LibraryException
     */
    private KeyValuePair parsePaymentResult() throws LibraryException {

        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        JSONObject result = ServerClient.getInstance().postSecured(params, appKey, udid);
        KeyValuePair returnPair = new KeyValuePair();

        try {

            result = ResponseParser.unwrap(result);

            // Each field fills its side of the pair only when present and not JSON null; otherwise
            // the caller gets a pair with that side unset.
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

    @Override
    protected final String getCommandName() {

        return "doPay";
    }

    @Override
    public final Object execute() throws LibraryException {

        return parsePaymentResult();
    }

}
