/*
 * Dismiss listener set by BaseDialog.dismissWithResult. Once the dialog is gone, it asks
 * ScreenManager to show the step number it was given, passing false as the second argument.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

import com.elnerio.android.lib.core.ScreenManager;

final class DismissWithResultListener implements DialogInterface.OnDismissListener {
    final BaseDialog dialog;
    final int result;

    DismissWithResultListener(BaseDialog dialog, int result) {
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ScreenManager.getInstance().showStep(result, false);
    }
}
