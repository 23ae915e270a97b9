/*
 * Sends the checkPinCode command with the SHA-1 Base64 digest of the given PIN through
 * postSecured. The session's APP_KEY is encrypted with the symmetric key stored in preferences.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ServerClient;

/**
 * This class validates a specified PIN code.
 * 
 * 
 */
public final class CheckPinCodeRequest extends BaseRequest {

    public CheckPinCodeRequest(Context context, String pinCode) {
        super(context);

        // The PIN is hashed so that the plain PIN is not placed in the parameters.
        pinCode = CryptoUtil.sha1Base64(pinCode);
        addParam("pinCode", pinCode);
    }

    @Override
    protected final String getCommandName() {

        return "checkPinCode";
    }

    @Override
    public final Object execute() throws LibraryException {

        return checkPinCode();
    }

    /**
     * Check the PIN code
     * 
     * @return Whether or not the PIN code is valid
     * @throws LibraryException
     */
    public final Boolean checkPinCode() throws LibraryException {

        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        // The reply is not read, so the result is true whenever postSecured returns instead of
        // throwing a LibraryException.
        ServerClient.getInstance().postSecured(params, appKey, udid);

        return true;
    }
}
