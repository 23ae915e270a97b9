/*
 * Runs one payment request in runInBackground, with a "connecting" progress message, and keeps the
 * PayDialog pay button disabled meanwhile. On failure it logs and shows the exception message and
 * enables the button again. On success it passes the result to PaymentSession.onPaymentCompleted
 * and closes the dialog with result 5 when a PIN is required, and with result 4 otherwise.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

final class SendPaymentTask extends ProgressTask {

	final PayDialog dialog;

	protected SendPaymentTask(PayDialog dialog, Context context) {
		super(context, ResourceUtil.getString(R.string.connecting));
		this.dialog = dialog;
	}

	@Override
	protected final void onPreExecute() {
		this.dialog.payButton.setEnabled(false);
		super.onPreExecute();
	}

	@Override
	protected final Object runInBackground(Object[] params) throws
	LibraryException {
		// Only the first request in the array is executed, and its result must be a KeyValuePair.
		BaseRequest req = ((BaseRequest[]) params)[0];
		KeyValuePair result = (KeyValuePair) req.execute();
		return result;
	}

	@Override
	protected final void onFailure() {
		String message = this.exception.getMessage();
		Log.d(PayDialog.TAG, message);
		this.dialog.payButton.setEnabled(true);
		ScreenManager.getInstance().showError(message);
	}

	@Override
	protected final void onSuccess(Object result) {
		KeyValuePair keyVal = (KeyValuePair) result;
		this.dialog.payButton.setEnabled(true);
		PaymentSession.getInstance().onPaymentCompleted(keyVal);

		if (PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
			this.dialog.dismissWithResult(5);
		} else {
			this.dialog.dismissWithResult(4);
		}
	}
}
