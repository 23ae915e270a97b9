/*
 * Clears the dialog's pattern grid when it runs. The dialog posts it through scheduleReset.
 */
package com.elnerio.android.lib.billing;

final class ResetRunnable
  implements Runnable
{

  @Override
  public final void run()
  {
    dialog.patternView.clearPattern();
  }

  final PatternCreateDialog dialog;

  ResetRunnable(PatternCreateDialog dialog)
  {
    this.dialog = dialog;
  }
}
