package com.elnerio.android.lib.billing;

import android.view.View;

/**
 * Opens the About dialog unless one is already showing. The dismiss listener is expected to clear
 * helpShowing so the footer can open it again.
 */
final class FooterClickListener implements View.OnClickListener {
    final FooterView footerView;

    private FooterClickListener(FooterView paramFooterView)
    {
      footerView = paramFooterView;
    }

    /**
     * The unused byte only distinguishes this package-visible constructor from the private one.
     */
    FooterClickListener(FooterView paramFooterView, byte unused)
    {
      this(paramFooterView);
    }

    @Override
    final public void onClick(View paramView)
    {
      if (!footerView.helpShowing) {
        footerView.helpShowing = true;
        WhatIsZooZDialog localAboutDialog = new WhatIsZooZDialog();
        localAboutDialog.setOnDismissListener(new DialogDismissListener(this));
        localAboutDialog.show();
      }
    } 
}
