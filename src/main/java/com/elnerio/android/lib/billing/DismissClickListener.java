/*
 * Click handler that dismisses its dialog, which runs whatever dismiss listener the dialog has.
 */
package com.elnerio.android.lib.billing;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final WhatIsZooZDialog dialog;

    DismissClickListener(WhatIsZooZDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
