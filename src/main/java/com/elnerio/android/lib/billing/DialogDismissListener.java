/*
 * Reacts to a dialog being dismissed by setting helpShowing on the owning FooterClickListener's
 * footerView back to false.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

/** Dialog dismiss listener. */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

  final FooterClickListener owner;

  DialogDismissListener(FooterClickListener x) {
    
    owner = x;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {

    owner.footerView.helpShowing = false;
  }
}
