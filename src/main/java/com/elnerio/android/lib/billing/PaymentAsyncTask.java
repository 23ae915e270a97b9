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

/**
 * Runs the Klarna payment request for the billing info dialog. The continue button is disabled for
 * the duration and re-enabled only on failure.
 */
final class PaymentAsyncTask extends ProgressTask {
    final BillingInfoDialog dialog2;
    Context context2;

    protected PaymentAsyncTask(BillingInfoDialog dialog, Context paramContext) {
        super(paramContext, ResourceUtil.getString2(R.string.connecting));
        context2 = paramContext;
        dialog2 = dialog;
    }

    @Override
    protected final Object runInBackground(Object[] params) throws LibraryException {
        String str = null;
        // The billing country name picks the request language code, and any other country falls
        // back to EN. An empty or missing country leaves the language null.
        String language = (String)PaymentSession.getInstance().getUserInfo().getAttributes().get("billing.country");
        if (!FormatUtil.isEmpty(language))
        {
            if (language.equals("Denmark"))
                str = "DA";
            else if (language.equals("Germany"))
                str = "DE";
            else if (language.equals("Finland"))
                str = "FI";
            else if (language.equals("Norway"))
                str = "NB";
            else if (language.equals("Netherlands"))
                str = "NL";
            else if (language.equals("Sweden"))
                str = "SV";
            else
                str = "EN";
        }

        double priceI = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
        String priceCode = PaymentSession.getInstance().getString("CURRENCY_CODE");
        
        return new AddUserAndKlarnaAndPayRequest(context2,
        		str, priceI, priceCode,
        		PaymentSession.getInstance().getString("TRX_GUID")).parsePaymentResult();
    }

    @Override
    protected final void onFailure() {
        // The exception message may be null, and Log.d rejects a null message.
        String message =  exception.getMessage();
        Log.d(BillingInfoDialog.TAG, message);
        this.dialog2.continueButton.setEnabled(true);
        ScreenManager.getInstance().showError(message);
    }

    @Override
    protected final void onSuccess(Object paramKeyValuePair) {
        KeyValuePair localKeyValuePair = (KeyValuePair)paramKeyValuePair;
        PaymentSession.getInstance().onPaymentCompleted(localKeyValuePair);

        // Result 5 routes to PIN entry and result 4 means done. The payment is recorded before the
        // dialog closes either way.
        if (PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED") == true) {
        	dialog2.dismissWithResult(5);
        }
        else {
        	dialog2.dismissWithResult(4);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        dialog2.continueButton.setEnabled(false);
        String localObject = PaymentSession.getInstance().getString("TRX_GUID");
        // A transaction GUID is created once and reused. Retries after a failure therefore send
        // the same TRX_GUID instead of a new one.
        if (FormatUtil.isEmpty(localObject))
        	PaymentSession.getInstance().putValue("TRX_GUID", UUID.randomUUID().toString());

        super.onPreExecute();
    }
}
