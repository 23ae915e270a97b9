/*
 * Sends the addPinCodeToDevice command with the given PIN and the device udid through postSecured.
 * The session's APP_KEY is encrypted with the symmetric key stored in preferences.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ServerClient;

/**
 * This class adds a device for PIN code previous capture methods.
 * 
 * 
 */
public final class AddPinCodeToDeviceRequest extends BaseRequest {

    public AddPinCodeToDeviceRequest(Context context, String pinCode) {
        super(context);

        addParam("pinCode", pinCode);
        addParam("udid", udid);
    }

    @Override
    protected final String getCommandName() {

        return "addPinCodeToDevice";
    }

    @Override
    public final Object execute() throws LibraryException {

        PaymentSession session = PaymentSession.getInstance();

        // Read from preferences under SYMMETRIC_KEY; the APP_KEY below is encrypted with it.
        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        // The reply is ignored, and execute returns null whenever postSecured returns instead of
        // throwing.
        ServerClient.getInstance().postSecured(params, appKey, udid);

        return null;
    }

}
