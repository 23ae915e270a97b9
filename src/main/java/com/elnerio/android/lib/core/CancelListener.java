/*
 * Cancels the owning PayPalDialog task, passing true, when the user dismisses its progress dialog.
 */
package com.elnerio.android.lib.core;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final PayPalDialog owner;
    
    CancelListener(PayPalDialog dialog) {
        this.owner = dialog;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    	owner.cancel(true);
    }

}
