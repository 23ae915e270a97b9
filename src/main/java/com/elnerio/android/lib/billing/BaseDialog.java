/*
 * Base for the library's modal dialogs. It builds a title-less dialog around the view a subclass
 * supplies and logs a page view each time it is shown. Every close goes through a dismiss listener
 * that tells the shared ScreenManager what to show next: a given step, an exit from the flow, or,
 * on Back, the previous entry of the screen stack.
 */
package com.elnerio.android.lib.billing;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.ScreenManager;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, LinearLayout.LayoutParams parms) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // createContentView runs inside this superclass constructor, before any subclass field
        // initializer runs, so implementations must not depend on their own instance fields.
        setContentView(createContentView(), parms);
        setCanceledOnTouchOutside(false);
    }

    protected abstract View createContentView();

    protected abstract String getTrackingName();

    public final void dismissWithResult(int result) {
        setOnDismissListener(new DismissWithResultListener(this, result));
        dismiss();
    }

    public final void dismissAndClose() {
        setOnDismissListener(new ResetDismissListener(this));
        dismiss();
    }

    @Override
    public void onBackPressed() {

        ScreenManager screenManager = ScreenManager.getInstance();
        // Steps 4 and 5, and step 3 once IS_PIN_SET is true, never go back. With a single stack
        // entry there is nothing to return to, so that case also exits.
        if (screenManager.getCurrentStep() == 4
                || screenManager.getCurrentStep() == 5
                || (screenManager.getCurrentStep() == 3 && PaymentSession.getInstance().getBoolean("IS_PIN_SET"))) {
            dismissAndClose();
        } else if (screenManager.getScreenStack().size() > 1) {
            setOnDismissListener(new StackPopDismissListener(this));
            dismiss();
        } else {
            dismissAndClose();
        }
    }

    @Override
    public void show() {
        Analytics2.trackPage("1.4-" + getTrackingName());
        super.show();
    }
}
