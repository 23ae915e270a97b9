/*
 * Saves the confirmed pattern by running a request from PatternCreateDialog through ProgressTask.
 * Before it starts, the grid shows the correct state. On success it marks the pin as set in the
 * session, schedules a grid clear and shows the saved overlay, which enables the finish button. On
 * failure it shows a generic error.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.ui.feedback.FeedbackState;

final class SavePinTask extends ProgressTask
{

  protected SavePinTask(PatternCreateDialog dialog, Context context)
  {
    super(context);
    this.dialog = dialog;
  }

  @Override
  protected final Object runInBackground(Object[] params)
    throws LibraryException
  {
    // Only the first request in params is executed.
    return (Void)((BaseRequest[])params)[0].execute();
  }

  @Override
  protected final void onFailure()
  {
    ScreenManager.getInstance().showError(ResourceUtil.getString(R.string.error_default_message));
  }

  @Override
  protected final void onSuccess(Object result)
  {
    // Records in the session that a pin now exists.
    PaymentSession.getInstance().putValue("IS_PIN_SET", Boolean.TRUE);
    dialog.scheduleReset(dialog.patternView);
    (new DelayedViewTask(dialog, dialog.savedLayout)).execute();
  }

  @Override
  protected final void onPreExecute()
  {
    // The feedback state is set on the UI thread before the ProgressTask setup runs.
    dialog.patternView.setFeedbackState(FeedbackState.Correct);
    super.onPreExecute();
  }

  final PatternCreateDialog dialog;
}
