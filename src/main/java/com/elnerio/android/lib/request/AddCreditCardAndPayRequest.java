/*
 * Sends the addCreditCardAndPay command, paying with a card for a user who already has a stored
 * symmetric key. The constructor gathers card, user, PIN, amount, invoice and device parameters
 * and copies the card owner's id, zip code and email into the session's UserInfo. execute then
 * encrypts the card number and the app key with the stored key, posts through postSecured and
 * returns the payment id and token.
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
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.model.UserInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class adds a request made with credit card details to the server
 * 
 * 
 */
public final class AddCreditCardAndPayRequest extends BaseRequest {

    /**
     * Gives the card expiry as a two-digit month, a hyphen and a two-digit year.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
    private String cardNumber;

    public AddCreditCardAndPayRequest(Context context, StoredCreditCard card, String pinCode,
            double amount, String currencyCode, String trxGuid) {
        
    	super(context);

        // The token is kept aside rather than added now, because it is encrypted with the stored
        // symmetric key when execute runs.
        cardNumber = card.getToken();
        addParam("cvvNumber", card.getCvv());
        addParam("expirationDate", dateFormat.format(card.getValidDate()));

        PaymentSession session = PaymentSession.getInstance();

        // The session must already hold a UserInfo, since it is changed below without a null
        // check.
        UserInfo info = session.getUserInfo();

        String ownerId = card.getOwnerId();
        addParam("userIdNumber", ownerId);
        info.setUserIdNumber(ownerId);

        info.putAttribute("addressZip", card.getPostalCode());

        String email = card.getEmail();
        info.putAttribute("email", email);
        info.setEmailAddress(email);

        // The UserInfo is stored back before addUserDetails reads the attributes from the session,
        // so the zip code and email set above are sent.
        session.setUserInfo(info);
        addUserDetails();

        addParam("pinCode", CryptoUtil.sha1Base64(pinCode));
        // A double always prints with a decimal part, so an amount of 10 is sent as "10.0".
        addParam("amount", String.valueOf(amount));
        addParam("currencyCode", currencyCode);
        addParam("trxGUID", trxGuid);

        addDeviceSignature();
        addInvoiceDetails();
    }

    /**
     * Returns a pair with paymentId as key and paymentToken as value. A missing or JSON-null field
     * leaves that side unset, and a JSON error becomes a LibraryException carrying its message.
     */
    private KeyValuePair parsePaymentResult() throws LibraryException {

        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        // the card number is sent encrypted with the stored symmetric key
        String encryptedCardNumber = CryptoUtil.aesEncryptBase64(cardNumber, symmetricKey);
        addParam("cardNumber", encryptedCardNumber);

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        JSONObject result = ServerClient.getInstance().postSecured(params, appKey, udid);
        KeyValuePair returnPair = new KeyValuePair();

        try {

            result = ResponseParser.unwrap(result);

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
        return "addCreditCardAndPay";
    }

    @Override
    public final Object execute() throws LibraryException {
        return parsePaymentResult();
    }

}
