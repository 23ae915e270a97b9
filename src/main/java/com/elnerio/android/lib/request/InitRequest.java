/*
 * Starts a payment session by sending the init command with the operator country and name through
 * postSecured, then loads the reply into the shared PaymentSession. The point of sale, account,
 * user details, PIN requirement and system variables are each stored when present. The fund source
 * array is turned into credit card and PayPal objects. The Boolean result tells only whether the
 * reply carried fund sources; the other data are stored either way, and JSON errors become a
 * LibraryException.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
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
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.model.period.FundSourceType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequest extends BaseRequest {

    public InitRequest(Context context, String countryCode, String carrierName) {
        super(context);

        // Empty values are dropped by addParam, so a missing country or carrier name just leaves
        // that pair out.
        addParam("operatorCountry", countryCode);
        addParam("operatorName", carrierName);
    }

    @Override
    protected final String getCommandName() {
        return "init";
    }

    @Override
    public final Object execute() throws LibraryException {
        return initSession();
    }

    private Boolean initSession() throws LibraryException {
        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        boolean success = true;
        // Set before posting, so the flag is already false even if the request then fails.
        PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);

        JSONObject info = ServerClient.getInstance().postSecured(params, appKey, udid);

        try {

            info = ResponseParser.unwrap(info);

            if (!info.isNull("pointOfSales")) {

                PointOfSale pos = new PointOfSale(context);
                // The value must be a JSON object; otherwise the cast throws ClassCastException,
                // which the JSONException handler does not catch.
                pos.parseJson((JSONObject) info.get("pointOfSales"));

                PaymentSession.getInstance().setPointOfSale(pos);
            }

            if (!info.isNull("account")) {

                AccountInfo accountInfo = new AccountInfo();
                accountInfo.parseJson((JSONObject) info.get("account"));
                PaymentSession.getInstance().setAccountInfo(accountInfo);
            }

            if (!info.isNull("userDetails")) {

                JSONObject userDetails = info.getJSONObject("userDetails");

                UserInfo user = session.getUserInfo();

                // An existing UserInfo is reused and loaded from the reply; a new one is made only
                // when the session has none.
                if (user == null) {
                    user = new UserInfo(context);
                }

                user.loadFromJson(userDetails);
                session.setUserInfo(user);
            }

            // Stored under IS_PIN_REQUIRED only when the reply has the flag; otherwise any earlier
            // value in the session stays.
            if (!info.isNull("isPinCodeRequired")) {
                boolean isPinCodeRequired = info.getBoolean("isPinCodeRequired");
                PaymentSession.getInstance().putValue("IS_PIN_REQUIRED",
                        isPinCodeRequired);
            }

            if (!info.isNull("systemVariables")) {

                JSONObject configs = info.getJSONObject("systemVariables");
                JsonStringMap map = new JsonStringMap();
                map.loadJson(configs);
                PaymentSession.getInstance().setConfig(map);
            }

            if (!info.isNull("fundSources")) {

                PaymentSession.getInstance().putValue("IS_FIRST_TIME", false);
                JSONArray fundSources = (JSONArray) info.get("fundSources");

                // Sized to the array length, the most entries the loop can keep.
                List<FundSource> sourcesList = new ArrayList<FundSource>(fundSources.length());

                for (int i = 0; i < fundSources.length(); i++) {

                    // Every entry must have a fundSourceType string, or getString throws
                    // JSONException and the whole init fails. For example, entries of type
                    // CreditCard and PayPal plus one whose type maps to null yield a list of two.
                    FundSourceType type = FundSourceType.fromName(fundSources.getJSONObject(i)
                            .getString("fundSourceType"));
                    // other fund source types are skipped
                    if (type == null)
                        continue;

                    FundSource fs = null;

                    switch (type) {

                        case CreditCard:
                            fs = new CreditCard();
                            break;

                        case PayPal:
                            fs = new PayPalFundSource();
                            fs.setState(FundSourceStatus.APPROVED);
                            break;

                        default:
                            // other fund source types are skipped
                            continue;
                    }

                    // Each kept source is set to APPROVED before its own JSON is parsed into it.
                    fs.setState(FundSourceStatus.APPROVED);
                    fs.parseJson(fundSources.getJSONObject(i));

                    sourcesList.add(fs);
                }

                // Set only when the reply lists fund sources, even if the resulting list is empty.
                PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", true);
                PaymentSession.getInstance().setFundSources(sourcesList);

            } else {
                // A missing or null fundSources field makes the result false.
                success = false;
            }

            return success;

        } catch (JSONException e) {
            throw new LibraryException(e.getMessage());
        }

    }

}
