/*
 * Exits through the ScreenManager singleton when the dialog is dismissed. PatternCreateDialog
 * attaches it right before dismissing from the finish button.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

import com.elnerio.android.lib.core.ScreenManager;

final class DismissListener
  implements DialogInterface.OnDismissListener
{

  @Override
  public final void onDismiss(DialogInterface dialogInterface)
  {
    ScreenManager.getInstance().exit();
  }

  final PatternCreateDialog dialog;

  DismissListener(PatternCreateDialog dialog)
  {
    this.dialog = dialog;
  }
}
