/*
 * Runs the payment behind the billing dialog's continue button. onPreExecute disables the button
 * and makes sure TRX_GUID is set, keeping an existing value and generating one only when it is
 * empty. runInBackground maps the billing country to a language code and sends the request with
 * amount, currency and that id. onSuccess or onFailure then reports back to the dialog.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.request.AddUserAndKlarnaAndPayRequest;

import java.util.UUID;

final class PaymentAsyncTask extends ProgressTask {
    final BillingInfoDialog billingDialog;

    protected PaymentAsyncTask(BillingInfoDialog dialog, Context context) {
        super(context, ResourceUtil.getString(R.string.connecting));
        billingDialog = dialog;
    }

    @Override
    protected final Object runInBackground(Object[] params) throws LibraryException {
        // language stays null when the country attribute is empty or missing. Each listed country
        // maps to its code, and any other non-empty country falls back to EN; for example "Norway"
        // gives NB.
        String language = null;
        String country = (String)PaymentSession.getInstance().getUserInfo().getAttributes().get("billing.country");
        if (!FormatUtil.isEmpty(country))
        {
            if (country.equals("Denmark"))
                language = "DA";
            else if (country.equals("Germany"))
                language = "DE";
            else if (country.equals("Finland"))
                language = "FI";
            else if (country.equals("Norway"))
                language = "NB";
            else if (country.equals("Netherlands"))
                language = "NL";
            else if (country.equals("Sweden"))
                language = "SV";
            else
                language = "EN";
        }

        // Amount, currency and the transaction id all come from the session, and TRX_GUID was
        // ensured in onPreExecute.
        double amount = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
        String currency = PaymentSession.getInstance().getString("CURRENCY_CODE");
        
        return new AddUserAndKlarnaAndPayRequest(context,
        		language, amount, currency,
        		PaymentSession.getInstance().getString("TRX_GUID")).parsePaymentResult();
    }

    @Override
    protected final void onFailure() {
        // The failed request's message is logged under BillingInfoDialog's tag and shown as an
        // error. Continue is re-enabled so the user can try again.
        String message =  exception.getMessage();
        Log.d(BillingInfoDialog.TAG, message);
        this.billingDialog.continueButton.setEnabled(true);
        ScreenManager.getInstance().showError(message);
    }

    @Override
    protected final void onSuccess(Object result) {
        // The result is cast to KeyValuePair and recorded on the session first. The dialog then
        // closes with result 5 if IS_PIN_REQUIRED is set, 4 otherwise.
        KeyValuePair payment = (KeyValuePair)result;
        PaymentSession.getInstance().onPaymentCompleted(payment);

        if (PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED") == true) {
        	billingDialog.dismissWithResult(5);
        }
        else {
        	billingDialog.dismissWithResult(4);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // Disabling continue before the work starts stops a second tap from launching another
        // payment while this one runs.
        billingDialog.continueButton.setEnabled(false);
        String trxGuid = PaymentSession.getInstance().getString("TRX_GUID");
        if (FormatUtil.isEmpty(trxGuid))
        	PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());

        super.onPreExecute();
    }
}
