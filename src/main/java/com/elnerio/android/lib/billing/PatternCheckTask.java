/*
 * Checks a drawn pattern in the background with the CheckPinCodeRequest passed to execute. It then
 * updates the owning PatternCheckDialog's views to show the result.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ProgressTask;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.ui.feedback.FeedbackState;

final class PatternCheckTask extends ProgressTask {

  final PatternCheckDialog owner;
  
  PatternCheckTask(PatternCheckDialog owner, Context context) {
    
    super(context);
    this.owner = owner;
  }

  @Override
  protected final Object runInBackground(Object[] params) throws LibraryException {

    // Only the first request is used; PatternCheckDialog passes exactly one.
    return ((CheckPinCodeRequest[]) params)[0].checkPinCode();
  } 

  @Override
  protected final void onFailure() {
    
    owner.patternView.setFeedbackState(FeedbackState.Wrong);
    owner.scheduleClear(owner.patternView);
    
    // attempts is compared before it is increased. So failures one to four (attempts 0 to 3) show
    // the incorrect message. Every failure from the fifth on relabels the pay button with the
    // blocked text, sets its id to forgotId and enables it, so its next click starts
    // ForgotPatternTask.
    if (owner.attempts < 4) {
      
      owner.incorrectText.setText(ResourceUtil.getString(R.string.incorrect_pattern_text));
      new HideLayoutTask(owner, owner.incorrectLayout).execute();
    }
    else {
      
      owner.payButton.setText(ResourceUtil.getString(R.string.pattern_blocked_text));
      owner.payButton.setId(owner.forgotId);
      owner.payButton.setEnabled(true);
      new HideLayoutTask(owner, owner.blockedLayout).execute();
    }
    owner.attempts++;
  }

  @Override
  protected final void onSuccess(Object result) {
    
    owner.patternView.setFeedbackState(FeedbackState.Correct);
    // Payment is not sent here; enabling the button lets the user start it.
    owner.payButton.setEnabled(true);
  }
}
