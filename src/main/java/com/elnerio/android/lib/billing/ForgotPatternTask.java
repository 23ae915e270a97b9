/*
 * Sends the forgot-pattern request behind a progress dialog titled with the connecting string.
 * Whichever callback runs, it logs the same forgot-pattern click and closes the owning
 * PatternCheckDialog with result 2. Only on success does it also clear IS_PIN_REQUIRED and
 * IS_PIN_SET in the payment session.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;

/**
 * Forgot pattern operation.
 */
final class ForgotPatternTask extends ProgressTask {

  final PatternCheckDialog owner;
  Context context;
  boolean failed;
  
  protected ForgotPatternTask(PatternCheckDialog owner, Context context) {
    
    super(context, ResourceUtil.getString(R.string.connecting));
    this.owner = owner;
    this.context = context;
    failed = false;
  }

  @Override
  protected final Object runInBackground(Object[] params) throws LibraryException {

    // When failed is true, no request is sent and null is returned.
    return failed ? null : new RememberMeRequest(context, failed).rememberUser();
  }

  @Override
  protected final void onFailure() {
    
    Analytics2.trackClick(owner.getTrackingName(), "btn_Forgot_Pattern");
    // Result 2 matches onSuccess, so the dialog closes the same way whether the request fails or
    // succeeds.
    owner.dismissWithResult(2);
  }

  @Override
  protected final void onSuccess(Object result) {
      
    Analytics2.trackClick(owner.getTrackingName(), "btn_Forgot_Pattern");
    if (!failed) {
      
      PaymentSession.getInstance().putValue("IS_PIN_REQUIRED", Boolean.FALSE);
      PaymentSession.getInstance().putValue("IS_PIN_SET", Boolean.FALSE);

    }
    
    owner.dismissWithResult(2);
  }
}
