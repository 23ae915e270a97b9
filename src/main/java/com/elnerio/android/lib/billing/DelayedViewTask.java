/*
 * Shows one overlay layout of a PatternCreateDialog while pattern input is blocked, waits on a
 * background thread, then settles the overlay. onPreExecute makes the view visible and disables
 * input, doInBackground does the wait, and onPostExecute branches on which of the dialog's layouts
 * it was given.
 */
package com.elnerio.android.lib.billing;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.ResourceUtil;

final class DelayedViewTask extends AsyncTask
{

  public DelayedViewTask(PatternCreateDialog dialog, LinearLayout view)
  {
    super();
    this.dialog = dialog;
    this.view = view;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return waitForDelay();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // For the redraw overlay the prompt switches to the redraw text. Because redrawLayout is not
    // savedLayout, the else branch below also hides it and enables input a second time.
    if(view.equals(dialog.redrawLayout))
    {
      dialog.instructionText.setText(ResourceUtil.getString(R.string.redraw_pattern_text));
      dialog.patternView.enableInput();
    }
    // The saved overlay is left visible and input is not re-enabled here, so only the finish
    // button becomes usable.
    if(view.equals(dialog.savedLayout))
      dialog.finishButton.setEnabled(true);
    else
    {
      view.setVisibility(View.INVISIBLE);
      dialog.patternView.enableInput();
    }
    super.onPostExecute(result);
  }

  @Override
  protected final void onPreExecute()
  {
    view.setVisibility(View.VISIBLE);
    dialog.patternView.disableInput();
  }

  // The saved message stays visible; every other overlay is shown for two seconds.
  private Void waitForDelay()
  {
    if(!view.equals(dialog.savedLayout))
    {
      try
      {
        Thread.sleep(2000L);
      }
      catch(InterruptedException interruptedException) { }
    }
    return null;
  }

  final PatternCreateDialog dialog;
  LinearLayout view;
}
