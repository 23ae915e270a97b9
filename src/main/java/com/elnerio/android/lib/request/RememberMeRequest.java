/*
 * Sends the rememberMe command, telling the server whether to keep the user's details. It posts
 * through postSecured with the session's APP_KEY encrypted by the symmetric key stored in
 * preferences.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.CryptoUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ServerClient;

/**
 * This class determines whether the server should store a users information,
 * which obviates the need for that information during subsequent payments.
 * 
 * 
 */
public final class RememberMeRequest extends BaseRequest {

    public RememberMeRequest(Context context, boolean rememberUser) {
        super(context);

        // The flag goes out as "true" or "false", never empty, so addParam always keeps it.
        addParam("rememberUserDetails", String.valueOf(rememberUser));
    }

    @Override
    protected final String getCommandName() {

        return "rememberMe";
    }

    @Override
    public final Object execute() throws LibraryException {

        // The reply is ignored, and execute returns null once the post completes without throwing.
        rememberUser();
        return null;
    }

    public final Void rememberUser() throws LibraryException {

        PaymentSession session = PaymentSession.getInstance();

        String symmetricKey = AppUtils.getStoredValue(context, AppUtils.PREFS_NAME,
                "SYMMETRIC_KEY");

        String appKey = session.getString("APP_KEY");
        appKey = CryptoUtil.aesEncryptBase64(appKey, symmetricKey);

        ServerClient.getInstance().postSecured(params, appKey, udid);

        return null;
    }

}
