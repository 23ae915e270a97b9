/*
 * Sends the getPaymentStatusForCarrierBilling command to query a carrier billing payment by its
 * transaction GUID, together with user, invoice and device parameters. It posts through
 * postToLibrary without a symmetric key, saves any symmetric key the reply carries, and returns
 * the payment id and token.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.KeyValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class gets the payment status for carrier billing
 * 
 * 
 */
public final class GetPaymentStatusRequest extends BaseRequest {

    public GetPaymentStatusRequest(Context context, String trxGUID) {
        super(context);

        // An empty GUID is dropped by addParam, and the request then goes without trxGUID.
        addParam("trxGUID", trxGUID);
        addUserDetails();
        addInvoiceDetails();
        addDeviceSignature();
    }

    private KeyValuePair parsePaymentResult() throws LibraryException {

        JSONObject result = ServerClient.getInstance().postToLibrary(params);
        KeyValuePair returnPair = new KeyValuePair();

        try {

            result = ResponseParser.unwrap(result);

            // Stored under SYMMETRIC_KEY, where the postSecured requests read it to encrypt the
            // app key.
            if (!result.isNull("symmetricKey")) {

                String symmetricKey = result.getString("symmetricKey");
                AppUtils.setStoredValue(context, AppUtils.PREFS_NAME,
                        "SYMMETRIC_KEY", symmetricKey);
            }

            // paymentId becomes the pair's key and paymentToken its value, each only when present
            // and not JSON null.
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

        return "getPaymentStatusForCarrierBilling";
    }

    @Override
    public final Object execute() throws LibraryException {

        return parsePaymentResult();
    }
}
