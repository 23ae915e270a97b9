/*
 * Wraps AsyncTask with a non-cancelable progress dialog. The dialog shows before the work starts,
 * and subclasses do the work in runInBackground off the UI thread. Afterwards onPostExecute
 * dismisses the dialog and calls onSuccess or onFailure.
 */
package com.elnerio.android.lib.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elnerio.android.lib.R;

public abstract class ProgressTask extends AsyncTask {

    protected Context context;

    protected ProgressDialog dialog;

    protected LibraryException exception;

    protected ProgressTask(Context context) {
        this(context, ResourceUtil.getString(R.string.processing));
    }

    protected ProgressTask(Context context, String message) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    /**
     * A LibraryException is stored rather than thrown, leaving the result null; onPostExecute uses
     * that field to choose onFailure.
     */
    @Override
    protected Object doInBackground(Object... params) {

        Object result = null;
        try {
            result = runInBackground(params);
        } catch (LibraryException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }


    @Override
    protected void onPostExecute(Object result) {

        // Errors from dismissing are ignored so the success or failure callback still runs.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        if (this.exception == null) {
            onSuccess(result);
        } else {
            onFailure();
        }
    }

    protected abstract Object runInBackground(Object... params) throws LibraryException;

    protected abstract void onSuccess(Object result);

    protected abstract void onFailure();
}
