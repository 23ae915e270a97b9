/*
 * Runs one request off the main thread while a dialog is showing, then dismisses that dialog on
 * success or failure. Dismissing it calls ScreenManager's exit through a DismissListener.
 */
package com.elnerio.android.lib.core;

import android.content.Context;

import com.elnerio.android.lib.billing.BaseDialog;

public final class DialogTask extends ProgressTask
{

    private BaseDialog baseDialog;

    public DialogTask(Context context, BaseDialog dialog)
    {
        super(context);

        baseDialog = dialog;
    }

    private void dismissDialog()
    {
        // The listener is attached only at this point, so only a dismissal made here triggers the
        // exit.
        baseDialog.setOnDismissListener(new DismissListener(this));
        baseDialog.dismiss();
    }

    @Override
    protected final Object runInBackground(Object[] requests) throws LibraryException
    {
        // Only the first element is used and it must be a BaseRequest; a LibraryException from
        // execute propagates out of this method.
        return (Void) ((com.elnerio.android.lib.request.BaseRequest) requests[0]).execute();
    }

    @Override
    protected final void onFailure()
    {
        dismissDialog();
    }

    @Override
    protected final void onSuccess(Object result)
    {
        dismissDialog();
    }
}
