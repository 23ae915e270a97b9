package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.PayPalDialog;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

final class PaypalInitTask extends PayPalDialog {
	
	final SelectPaymentTypeDialog paymentView;
	
	protected PaypalInitTask(
			SelectPaymentTypeDialog paymentDialog, 
			Context context) {
		super(context);
		paymentView = paymentDialog;
	}

	@Override
	protected final void onFailure() {
		onStart();
	}
	
	@Override
	protected final void onStart() {
		Log.e(SelectPaymentTypeDialog.TAG, exception.getMessage());
		
		paymentView.paymentTypeGroup.clearCheck();
		paymentView.paymentTypeGroup.setEnabled(true);
		
		ScreenManager.getInstance().showError(
				ResourceUtil.getString2(R.string.paypal_init_error));
	}

	@Override
	protected final void onCancelled() {
		paymentView.paymentTypeGroup.clearCheck();
		paymentView.paymentTypeGroup.setEnabled(true);
		super.onCancelled();
	}
	
	@Override
	protected final void onPreExecute() {
		paymentView.paymentTypeGroup.setEnabled(false);
		super.onPreExecute();
	}
}
