/*
 * Goes back one screen after the dialog closes, using the ScreenManager's screen stack and passing
 * whether the current step is 1.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;

import com.elnerio.android.lib.core.ScreenManager;

final class StackPopDismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog dialog;

    StackPopDismissListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Example: a stack with 5 on top of 2 discards 5 and shows step 2. BaseDialog installs
        // this only when the stack has more than one entry, so both pops have something to take.
        ScreenManager.getInstance().getScreenStack().pop();
        Integer step = (Integer) ScreenManager.getInstance().getScreenStack().pop();
        int currentStep = ScreenManager.getInstance().getCurrentStep();
        ScreenManager.getInstance().showStep(step, currentStep == 1);
    }
}
