/*
 * Sends the addUserAndPayPal command, registering the user and starting PayPal preapproval without
 * needing a stored symmetric key. The constructor adds the user details, a transaction GUID kept
 * in the session and the device signatures. parsePreapprovalKey posts through postToLibrary and
 * saves any returned symmetric key. It then passes any fund source id to the selected PayPal fund
 * source and returns the preapproval key.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class adds a PayPal preapproval identifier and adds the user details to
 * the server
 * 
 * 
 */
public final class AddUserAndPayPalRequest extends BaseRequest {

    public AddUserAndPayPalRequest(Context context) {
        super(context);

        addUserDetails();

        // A random UUID is created only when the session has no TRX_GUID yet, so later requests in
        // the same session reuse the same identifier.
        if (FormatUtil.isEmpty(PaymentSession.getInstance().getString("TRX_GUID"))) {
            PaymentSession.getInstance().putValue("TRX_GUID",
                    UUID.randomUUID().toString());
        }

        addParam("trxGUID",
                PaymentSession.getInstance().getString("TRX_GUID"));

        addDeviceSignature();
    }

    @Override
    protected final String getCommandName() {

        return "addUserAndPayPal";
    }

    @Override
    public final Object execute() throws LibraryException {

        return parsePreapprovalKey();
    }

    /**
     * Obtains the PayPal preapproval key
     * 
     * @return The PayPal preapproval key
     * @throws LibraryException
     */
    public final String parsePreapprovalKey() throws LibraryException {

        JSONObject info = ServerClient.getInstance().postToLibrary(params);

        try {

            info = ResponseParser.unwrap(info);

            // Saved under SYMMETRIC_KEY so that later postSecured requests, such as addPayPal, can
            // encrypt the app key.
            if (!info.isNull("symmetricKey")) {
                String symmetricKey = info.getString("symmetricKey");
                AppUtils.setStoredValue(context, AppUtils.PREFS_NAME,
                        "SYMMETRIC_KEY", symmetricKey);
            }

            int fundSourceId = 0;

            if (!info.isNull("fundSourceId")) {

                fundSourceId = info.getInt("fundSourceId");
                PaymentSession session = PaymentSession.getInstance();

                FundSource selectedSource = (FundSource) session
                        .getValue("SELECTED_FUND_SOURCE");

                // Only a PayPalFundSource selection receives the id; otherwise the id is
                // discarded.
                if (selectedSource != null && selectedSource instanceof PayPalFundSource) {

                    ((PayPalFundSource) selectedSource).setFundSourceId(fundSourceId);
                }

            }

            // Null is returned when the reply has no preapprovalKey or holds JSON null there.
            String preapprovalKey = null;

            if (!info.isNull("preapprovalKey")) {
                preapprovalKey = info.getString("preapprovalKey");
            }

            return preapprovalKey;

        } catch (JSONException e) {
            throw new LibraryException(e.getMessage());
        }
    }
}
