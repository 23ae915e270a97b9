package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.JsonStringMap;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.PointOfSale;
import com.elnerio.android.lib.model.period.FundSourceType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a session with the server.
 */
public final class InitializeTask extends BaseRequest {

    /**
     * Sends the operator country and name with the device signature, so the server can tell
     * whether this device was seen before.
     */
    public InitializeTask(Context context, String operatorCountry, String operatorName) {
        super(context);

        addParam("operatorCountry", operatorCountry);
        addParam("operatorName", operatorName);

        addDeviceSignature();
    }

    /**
     * Sends the initialize request and parses the server response
     * into the payment session.
     */
    private Boolean parseResponse() throws LibraryException {
        // Stays false unless the response holds a fundSources array, even an empty one.
        Boolean hasFundSources = false;

        // We assume that this is the first time that
        // the users goes into the library
        PaymentSession.getInstance().putValue("IS_FIRST_TIME", true);

        // Get json object from the server side.
        JSONObject jsonObject = ServerClient.getInstance().postToLibrary(params);

        // Every JSON failure, including a wrong type under a present key, becomes a
        // LibraryException carrying only the message.
        try {
            // Un wrap the success object from jsonObject
            jsonObject = ResponseParser.unwrap(jsonObject);

            // Parse PointOfSales (through PointOfSale class)
            if (!jsonObject.isNull("pointOfSales")) {
                // Parsed before the session is touched, so a parse failure leaves the previous
                // point of sale in place.
                PointOfSale pointOfSale = new PointOfSale(context);
                pointOfSale.parseJson((JSONObject) jsonObject.get("pointOfSales"));

                // Set paymentSession point of sale
                PaymentSession.getInstance().setPointOfSale(pointOfSale);
            }

            // Parse AccountInfo (through AccountInfo class)
            if (!jsonObject.isNull("account")) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.parseJson((JSONObject) jsonObject.get("account"));

                // Set paymentSession account info
                PaymentSession.getInstance().setAccountInfo(accountInfo);
            }

            // Parse user pin (if necessary)
            if (!jsonObject.isNull("isPinCodeRequired")) {
                // Only written when present; an absent flag leaves any earlier IS_PIN_REQUIRED
                // value in the session.
                Boolean isPinCodeRequired = jsonObject.getBoolean("isPinCodeRequired");
                PaymentSession.getInstance()
                        .putValue("IS_PIN_REQUIRED", isPinCodeRequired);
            }

            // Parse system vars (if necessary);
            if (!jsonObject.isNull("systemVariables")) {
                // Parse variables into map and add it to paymentSession
                JSONObject varsObject = jsonObject.getJSONObject("systemVariables");
                // Replaces the whole system variable map rather than merging into it.
                JsonStringMap jsonStringMap = new JsonStringMap();
                jsonStringMap.loadJson(varsObject);
                PaymentSession.getInstance().setConfig(jsonStringMap);
            }

            // See if user has used this device b4:
            boolean isExistingDevice = false;
            // A missing or null isExistingDevice counts as a new device, so IS_FIRST_TIME stays
            // true.
            if (!jsonObject.isNull("isExistingDevice") ) {
                isExistingDevice = jsonObject.getBoolean("isExistingDevice");
            }

            // Set 'is first time' value according to existingDevice
            PaymentSession.getInstance().putValue("IS_FIRST_TIME",
                    !isExistingDevice);

            // Order matters: fund sources and the symmetric key each clear IS_FIRST_TIME after the
            // device check has set it, so either one wins over a new-device answer.
            if (!jsonObject.isNull("fundSources")) {

                // Handle fund sources and add to paymentSession
                JSONArray jsonArray = (JSONArray) jsonObject.get("fundSources");
                // Capacity is only a hint; unknown types are skipped, so the list can end up
                // shorter than the array.
                List<FundSource> fundSourceList = new ArrayList<>(jsonArray.length());

                for (int arrayCount = 0; arrayCount < jsonArray.length(); arrayCount++) {
                    FundSource fundSource = null;
                    FundSourceType type = FundSourceType.fromName(
                            jsonArray.getJSONObject(arrayCount).getString("fundSourceType"));
                    if (type == null)
                        continue;

                    // Create new fund source according to type (using switch)
                    switch (type) {
                        case CreditCard:
                            fundSource = new CreditCard();
                            break;
                        case PayPal:
                            fundSource = new PayPalFundSource();
                            fundSource.setState(FundSourceStatus.APPROVED);
                            break;
                        default:
                            // Skips this entry without touching the list; continue applies to the
                            // loop, not the switch.
                            continue;
                    }

                    // Every kept entry starts APPROVED; parseJson runs afterwards and may
                    // overwrite the status.
                    fundSource.setState(FundSourceStatus.APPROVED);

                    // Parse fund source from json object.
                    fundSource.parseJson(jsonArray.getJSONObject(arrayCount));

                    // Add fund source to list:
                    fundSourceList.add(fundSource);
                }

                // Set fund sources to paymentSession
                PaymentSession.getInstance().setFundSources(fundSourceList);

                // Set remember user details to true
                PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);

                // Reset first user indication
                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);

                // Set hasFundSources to be true:
                hasFundSources = true;
            }

            // The key is stored through AppUtils under SECRET_PREFS, not in the session.
            if (!jsonObject.isNull("symmetricKey")) {
                String symmetricKey = jsonObject.getString("symmetricKey");

                AppUtils.saveSecureValue(context,
                        AppUtils.SECRET_PREFS,
                        "SYMMETRIC_KEY", symmetricKey);

                // Reset first user indication
                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);
            }

        } catch (JSONException ex) {
            // Only the message is kept; the original exception is not chained.
            throw new LibraryException(ex.getMessage());
        }

        // True only when a fundSources array was present, even if every entry in it was skipped.
        return hasFundSources;
    }

    /* *************
     * Inherited
     * *************/
    @Override
    protected final String getCommandName() {
        return "initialize";
    }

    /**
     * Runs on the caller's thread and returns the Boolean from parseResponse.
     */
    @Override
    public final Object execute() throws LibraryException {
        Object result = null;
        result = parseResponse();
        return result;
    }

}
