/*
 * Dismiss callback that asks ScreenManager to exit as soon as the dialog it is attached to closes.
 */
package com.elnerio.android.lib.core;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnDismissListener
{

    final DialogTask task;

    DismissListener(DialogTask dialogTask)
    {
        super();
        task = dialogTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        ScreenManager.getInstance().exit();
    }
}
