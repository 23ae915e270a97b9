/*
 * Sends the addPayPal command for a user who already has a stored symmetric key, and returns the
 * PayPal preapproval key from the reply. The request carries only the base parameters.
 * parsePreapprovalKey encrypts the session's APP_KEY with the stored key and posts through
 * postSecured. It also writes any returned fund source id into the session's selected PayPal fund
 * source.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class adds a PayPal preapproval identifier
 * 
 * 
 */
public final class AddPayPalRequest extends BaseRequest {

    public AddPayPalRequest(Context context) {
        super(context);
    }

    @Override
    protected final String getCommandName() {

        return "addPayPal";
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

        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        // The app key is encrypted with the key read from preferences under SYMMETRIC_KEY before
        // it goes to postSecured with the udid.
        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        JSONObject info = ServerClient.getInstance().postSecured(params, appKey, udid);

        try {

            info = ResponseParser.unwrap(info);

            // Stays null when the reply has no preapprovalKey or holds JSON null there.
            String preapprovalKey = null;

            if (!info.isNull("preapprovalKey")) {
                preapprovalKey = info.getString("preapprovalKey");
            }

            int fundSourceId = 0;

            // The id reaches the session only when the selected fund source is a PayPalFundSource;
            // with any other selection, or none, it is read and dropped. A non-integer value
            // throws JSONException, which is reported as a LibraryException.
            if (!info.isNull("fundSourceId")) {

                fundSourceId = info.getInt("fundSourceId");
                FundSource selectedSource = (FundSource) session
                        .getValue("SELECTED_FUND_SOURCE");

                if (selectedSource != null && selectedSource instanceof PayPalFundSource) {

                    ((PayPalFundSource) selectedSource).setFundSourceId(fundSourceId);
                }

            }

            return preapprovalKey;

        } catch (JSONException e) {
            throw new LibraryException(e.getMessage());
        }

    }
}
