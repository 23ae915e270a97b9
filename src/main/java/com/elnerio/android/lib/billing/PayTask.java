/*
 * Sends the payment request built by PatternCheckDialog in the background and keeps the pay button
 * disabled while it runs. On success it passes the returned KeyValuePair to the payment session
 * and closes the dialog with result 5. On failure it logs and shows the exception message, leaving
 * the dialog open with the button enabled.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

/**
 * Payment operation.
 */
final class PayTask extends ProgressTask {
  
  final PatternCheckDialog owner;
  
  protected PayTask(PatternCheckDialog owner, Context context) {

    super(context, ResourceUtil.getString(R.string.connecting));
    this.owner = owner;
  }

  @Override
  protected final Object runInBackground(Object[] params) throws LibraryException {

    // The cast requires execute to return a KeyValuePair; any other type throws
    // ClassCastException.
    return (KeyValuePair) ((BaseRequest[]) params)[0].execute();
  }

  @Override
  protected final void onFailure() {
    
    owner.payButton.setEnabled(true);
    String message = this.exception.getMessage();
    Log.d(PatternCheckDialog.TAG, message);
    ScreenManager.getInstance().showError(message);
  }

  @Override
  protected final void onSuccess(Object result) {

    KeyValuePair kvp = (KeyValuePair) result;
    owner.payButton.setEnabled(true);
    PaymentSession.getInstance().onPaymentCompleted(kvp);
    owner.dismissWithResult(5);
  }

  @Override
  protected final void onPreExecute() {
    
    owner.payButton.setEnabled(false);
    super.onPreExecute();
  }
}
