package com.elnerio.android.lib.core;

import android.content.Context;

import com.elnerio.android.lib.billing.BaseDialog;

public final class DialogTask extends ProgressTask
{

    /**
     * The dialog closed when the request finishes, successfully or not.
     */
    private BaseDialog dialog5;

    public DialogTask(Context context, BaseDialog dialog)
    {
        super(context);

        dialog5 = dialog;
    }

    private void dismissDialog()
    {
        dialog5.setOnDismissListener(new DismissListener(this));
        dialog5.dismiss();
    }

    @Override
    protected final Object runInBackground(Object[] requests) throws LibraryException
    {
        // Runs only the first request; its result is cast to Void, so anything other than null
        // throws ClassCastException.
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
