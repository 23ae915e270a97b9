/*
 * Opens the footer's about dialog on click. FooterView.helpShowing blocks a second dialog while
 * one is open, and a DialogDismissListener built from this listener handles the dismiss.
 */
package com.elnerio.android.lib.billing;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    final FooterView footerView;

    FooterClickListener(FooterView footerView)
    {
      this.footerView = footerView;
    }

    @Override
    final public void onClick(View view)
    {
      if (!footerView.helpShowing) {
        footerView.helpShowing = true;
        WhatIsZooZDialog aboutDialog = new WhatIsZooZDialog();
        aboutDialog.setOnDismissListener(new DialogDismissListener(this));
        aboutDialog.show();
      }
    } 
}
