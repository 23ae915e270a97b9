/*
 * Dismiss listener set by BaseDialog.dismissAndClose and by its Back handling. Once the dialog is
 * gone, it tells ScreenManager to exit.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

import com.elnerio.android.lib.core.ScreenManager;

final class ResetDismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog dialog;

    ResetDismissListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ScreenManager.getInstance().exit();
    }
}
