/*
 * When the attached dialog is dismissed, exits through the shared ScreenManager first and then
 * finishes the checkout activity that created this listener.
 */
package com.elnerio.android.lib;

import android.content.DialogInterface;

import com.elnerio.android.lib.core.ScreenManager;

final class DismissFinishListener
  implements DialogInterface.OnDismissListener
{
  final CheckoutActivity activity;

  DismissFinishListener(CheckoutActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    ScreenManager.getInstance().exit();
    activity.finish();
  }
}
