/*
 * Prepares a PayPal preapproval for the checkout behind a cancelable progress dialog.
 * runInBackground initialises the PayPal library if it has no instance yet and records a pending
 * PayPal fund source in the PaymentSession. It then obtains a preapproval key from the server and
 * builds the preapproval Intent. onSuccess launches that Intent from the current CheckoutActivity
 * and flags an exit with an error if no app can handle it.
 */
package com.elnerio.android.lib.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPreapproval;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.request.AddPayPalRequest;
import com.elnerio.android.lib.request.AddUserAndPayPalRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PayPalDialog extends ProgressTask {

	/**
	 * List of locales supported by PayPal.
	 */
	private final String[] supportedLocales =
		new String[] {
			"zh_HK", "zh_TW", "nl_BE", "nl_NL",
			"en_AU", "en_BE", "en_FR", "en_DE",
			"en_GB", "en_HK", "en_IN", "en_JP",
			"en_MX", "en_NL", "en_PL", "en_SG",
			"en_ES", "en_CH", "en_TW", "en_US",
			"fr_BE", "fr_CA", "fr_FR", "fr_CH",
			"de_AT", "de_DE", "de_CH", "it_IT",
			"ja_JP", "es_AR", "es_MX", "es_ES",
			"pl_PL", "pt_BR"};
	
	public PayPalDialog(Context  context) {
		super(context, ResourceUtil.getString(R.string.paypal_loading));
		// The dialog must be cancelable so that CancelListener can turn a dismissal into
		// cancel(true) on this task.
		dialog.setCancelable(true);
    	dialog.setOnCancelListener(new CancelListener(this));
	}

	protected void onStart() { };

	@Override
	protected final Object runInBackground(Object[] params) throws LibraryException {
		PayPal pp = PayPal.getInstance();
		
		// Initialisation and language choice happen only while PayPal has no instance; later runs
		// reuse the existing one and its settings.
		if (pp == null){
			String ppAppId = PaymentSession.getInstance().getConfig().lookup("PAYPAL_APPLICATION_ID");
			int server = PayPal.ENV_LIVE;
			// Only the configured sandbox application id selects the sandbox environment; any
			// other id goes live.
			if ("<PAYPAL_SANDBOX_APP_ID>".equals(ppAppId)){
				server = PayPal.ENV_SANDBOX;
			}
			pp = PayPal.initWithAppID(context, ppAppId, server);
			
			List<String> supportedList = Arrays.asList(supportedLocales);
			ArrayList<String> supportedArrayList = new ArrayList<String>(supportedList);
			String language = Locale.getDefault().toString();
			// Keeps at most five characters of the default locale, its language_COUNTRY form.
			// "de_DE" is kept, while "pt_PT" or a bare "fr" is not listed and falls back to
			// "en_US".
			String candidate = language.substring(0, Math.min(language.length(), 5));
			if (!supportedArrayList.contains(candidate)) {
				candidate = "en_US";
			}
			pp.setLanguage(candidate);
		}
		
		PayPalFundSource ppfs = new PayPalFundSource();
		ppfs.setState(FundSourceStatus.PENDING);
		// The fund source is published as PENDING before the server call and then updated in place
		// to INACTIVE once the key is known.
		PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", ppfs);
		
		String preApprovalKey = null;
		
		// IS_FIRST_TIME decides between the two request types; either way, only the parsed
		// preapproval key is used.
		if (PaymentSession.getInstance().getBoolean("IS_FIRST_TIME")){
			AddUserAndPayPalRequest request = new AddUserAndPayPalRequest(context);
			preApprovalKey = request.parsePreapprovalKey();
		} else {
			AddPayPalRequest request = new AddPayPalRequest(context);
			preApprovalKey = request.parsePreapprovalKey();
		}
		
		ppfs.setPreapprovalKey(preApprovalKey);
		ppfs.setState(FundSourceStatus.INACTIVE);
		
		PayPalPreapproval ppp = new PayPalPreapproval();
		ppp.setCurrencyType(PaymentSession.getInstance().getString("CURRENCY_CODE"));
		ppp.setMerchantName("AcmePay Mobile Payments");
		
		pp = PayPal.getInstance();
		pp.setPreapprovalKey(preApprovalKey);
		
		Intent preApprovalInent = pp.preapprove(ppp, context);
		return preApprovalInent;
	}

	@Override
	protected final void onSuccess(Object result) {
		Intent callingIntent = (Intent) result;
		CheckoutActivity checkoutActivity = (CheckoutActivity)ScreenManager.getInstance().getContext();
		Analytics2.trackPage("1.4-/PayPalDialog");
		try
        {
            // Request code 1 identifies this launch in the activity's result callback.
            checkoutActivity.startActivityForResult(callingIntent, 1); 
        } catch (ActivityNotFoundException anfe) 
		{
			// No activity can handle the preapproval Intent, so FORCE_EXIT is set in the session
			// before the error is shown.
			PaymentSession.getInstance().putValue("FORCE_EXIT", true);
			checkoutActivity.showError(ResourceUtil.getString(R.string.missing_paypal));
		}
	}
	
	@Override
	protected void onFailure(){
		this.onStart();
	}
}
