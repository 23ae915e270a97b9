/*
 * Runs one request in the background behind a connecting progress dialog, then routes the checkout
 * from the session state. On success it opens step 1 with the first saved fund source that is
 * still accepted, or opens step 2 when none qualifies. On failure the step number decides what
 * happens: step 0 shows the error, and step 1 resets first-run state and retries once as a fresh
 * initialize request at step 0.
 */
package com.elnerio.android.lib;

import android.content.Context;

import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.InitializeTask;

import java.util.List;

final class PaymentCheckTask extends ProgressTask
{
  final CheckoutActivity activity;
  private Context context;
  /**
   * Chooses the failure path: 0 shows the error, 1 retries initialization, and any other value
   * does nothing.
   */
  private int step;

  protected PaymentCheckTask(CheckoutActivity activity, Context context, int step)
  {
    super(context, ResourceUtil.getString(R.string.connecting));
    this.activity = activity;
    this.context = context;
    this.step = step;
  }

  @Override
  protected final Object runInBackground(Object[] requests)
    throws LibraryException
  {
    // Callers pass the request alone or in a BaseRequest array, so the element is cast, not the array.
    return (Boolean)((BaseRequest)requests[0]).execute();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }

  @Override
  protected final void onSuccess(Object result)
  {
    // Rewrites the flag as a real Boolean; a missing key or any text other than "true", case
    // ignored, becomes false.
    boolean paypalAccepted = PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED");
    PaymentSession.getInstance().putValue("IS_PAYPAL_ACCEPTED", Boolean.valueOf(paypalAccepted));
    ScreenManager screenManager = ScreenManager.getInstance();
    List fundSources = PaymentSession.getInstance().getFundSources();
    // Select the first saved fund source that is still accepted
    if (!fundSources.isEmpty())
      for (int i = 0; i < fundSources.size(); i++)
      {
        FundSource fundSource = (FundSource)fundSources.get(i);
        if ((fundSource instanceof CreditCard)) {
          CreditCard creditCard = (CreditCard)fundSource;
          if (PaymentSession.getInstance().isCardTypeAccepted(creditCard.getSubtype()))
          {
            PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", fundSource);
            screenManager.showStep(1, Boolean.FALSE);
            return;
          }
        }
        else if ((fundSource instanceof PayPalFundSource) && (PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED"))) {
          PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", fundSource);
          screenManager.showStep(1, Boolean.FALSE);
          return;
        }
      }
    // Reached when the list is empty or no entry passed the checks.
    screenManager.showStep(2, Boolean.FALSE);
  }

  @Override
  protected final void onFailure()
  {
    // FORCE_EXIT is set when reading the device ID hit a missing phone permission, and that path
    // has already shown its own error.
    if (!PaymentSession.getInstance().getBoolean("FORCE_EXIT"))
      switch (this.step) {
      case 0:
        this.activity.showError(this.exception.getMessage());
        break;
      case 1:
        PaymentSession.getInstance().putValue("IS_FIRST_TIME", Boolean.TRUE);
        AppUtils.storeValue(this.context, AppUtils.DEFAULT_VALUE);
        // The retry runs at step 0, so a second failure shows the error instead of looping.
        new PaymentCheckTask(this.activity, this.context, 0).execute(new BaseRequest[] { new InitializeTask(this.context, this.activity.simCountry, this.activity.simOperatorName) });
        break;
      default:
        break;
      }
  }
}
