/*
 * Drives the checkout flow as one shared instance that shows a single numbered dialog step at a
 * time inside a layout hosted by a CheckoutActivity. attachActivity must run first, because
 * showStep clears that layout. showStep records each step it handles on a stack and keeps the
 * latest dialog for each step in a field. exit pops that stack to dismiss those dialogs, resets
 * the PaymentSession and finishes the activity. Step 1 and exit read and write values in
 * PaymentSession.
 */
package com.elnerio.android.lib.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.billing.AddCreditCardDialog;
import com.elnerio.android.lib.billing.BillingInfoDialog;
import com.elnerio.android.lib.billing.MessageDialog;
import com.elnerio.android.lib.billing.PatternCheckDialog;
import com.elnerio.android.lib.billing.PatternCreateDialog;
import com.elnerio.android.lib.billing.PayDialog;
import com.elnerio.android.lib.billing.SelectPaymentMethodDialog;
import com.elnerio.android.lib.billing.SelectPaymentTypeDialog;
import com.elnerio.android.lib.billing.ShippingInfoDialog;
import com.elnerio.android.lib.billing.ThankYouDialog;
import com.elnerio.android.lib.billing.ThankYouPatternDialog;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.request.RememberMeRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public final class ScreenManager {

    private static ScreenManager instance;

    /**
     * Each stepNScreen field holds the dialog most recently created for that step number, which
     * exit uses to dismiss it; step 8 has no field.
     */
    private PayDialog stepOneScreen;

    private AddCreditCardDialog stepTwoScreen;

    private PatternCreateDialog stepThreeScreen;

    private ThankYouDialog stepFourScreen;

    private ThankYouPatternDialog stepFiveScreen;

    private SelectPaymentMethodDialog stepSixScreen;

    private PatternCheckDialog stepSevenScreen;

    private SelectPaymentTypeDialog stepNineScreen;

    private BillingInfoDialog stepTenScreen;

    private ShippingInfoDialog stepElevenScreen;

    private CheckoutActivity activity;

    private RelativeLayout rootLayout;

    /**
     * Holds step numbers in the order they were shown, including repeats and unrecognised numbers;
     * exit pops them newest first.
     */
    private Stack screenStack = new Stack();

    /**
     * A value of -1 means no step is active; showStep sets it and exit resets it.
     */
    private int currentStep = -1;

    private ScreenManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }

        return instance;
    }

    /**
     * Does nothing while the session's FORCE_EXIT flag is set. Otherwise it clears the layout,
     * records the step and shows its dialog. The loop runs a second pass only when step 1
     * redirects to step 2; the break after the switch ends it in every other case.
     */
    public final void showStep(int stepInt, Boolean isRemember) {
        while (!PaymentSession.getInstance().getBoolean("FORCE_EXIT")){

            FundSource selected;
            this.rootLayout.removeAllViews();
            // currentStep is set before the switch, so a step-1 redirect overwrites it with 2 on
            // the second pass.
            this.currentStep = stepInt;

            switch (stepInt) {
                case 1:
                    List fundSources = PaymentSession.getInstance().getFundSources();
                    Object obj = PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
                    // A stored selection is kept only while it is not INACTIVE. Otherwise it is
                    // removed, and the first non-INACTIVE source in the list becomes the new
                    // selection. For example, with nothing stored and sources [inactive A, active
                    // B], B is stored under SELECTED_FUND_SOURCE and step 1 is shown.
                    if (obj != null
                            && ((FundSource) obj).getState() != FundSourceStatus.INACTIVE) {
                        selected = (FundSource) obj;
                    } else {
                        selected = null;
                        if (obj != null) {
                            PaymentSession.getInstance().removeValue("SELECTED_FUND_SOURCE");
                        }

                        if (!fundSources.isEmpty()) {
                            Iterator iterator = fundSources.iterator();
                            while (iterator.hasNext()) {
                                FundSource f = (FundSource) iterator.next();
                                if (f.getState() != FundSourceStatus.INACTIVE) {
                                    PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", f);
                                    selected = f;
                                    break;
                                }
                            }
                        }
                    }

                    if (selected == null) {
                        // No active fund source: show the add card step instead
                        stepInt = 2;
                        // The continue re-checks FORCE_EXIT before the second pass, and the
                        // add-card dialog is always opened with isRemember false on this path.
                        isRemember = false;
                        continue;
                    } else {
                        this.stepOneScreen = new PayDialog();
                        this.stepOneScreen.updateViews();
                        this.stepOneScreen.show();
                        this.screenStack.push(Integer.valueOf(1));
                        break;
                    }


                case 2:
                    this.stepTwoScreen = new AddCreditCardDialog(isRemember);
                    this.stepTwoScreen.initialize();
                    this.stepTwoScreen.show();

                    this.screenStack.push(Integer.valueOf(2));
                    break;


                case 3:
                    this.stepThreeScreen = new PatternCreateDialog();
                    this.stepThreeScreen.reset();
                    this.stepThreeScreen.show();

                    this.screenStack.push(Integer.valueOf(3));
                    break;

                case 4:
                    this.stepFourScreen = new ThankYouDialog();
                    this.stepFourScreen.show();

                    this.screenStack.push(Integer.valueOf(4));
                    break;
                case 5:
                    this.stepFiveScreen = new ThankYouPatternDialog();
                    this.stepFiveScreen.show();

                    this.screenStack.push(Integer.valueOf(5));
                    break;

                case 6:
                    this.stepSixScreen = new SelectPaymentMethodDialog();
                    this.stepSixScreen.show();

                    this.screenStack.push(Integer.valueOf(6));
                    break;
                case 7:
                    this.stepSevenScreen = new PatternCheckDialog();
                    this.stepSevenScreen.resetState();
                    this.stepSevenScreen.show();

                    this.screenStack.push(Integer.valueOf(7));
                    break;
                case 9:
                    this.stepNineScreen = new SelectPaymentTypeDialog();
                    this.stepNineScreen.show();

                    this.screenStack.push(Integer.valueOf(9));
                    break;
                case 10:
                    this.stepTenScreen = new BillingInfoDialog();
                    this.stepTenScreen.show();

                    this.screenStack.push(Integer.valueOf(10));
                    break;
                case 11:
                    this.stepElevenScreen = new ShippingInfoDialog();
                    this.stepElevenScreen.show();

                    this.screenStack.push(Integer.valueOf(11));
                    break;

                // Numbers without a dialog, such as 8, are still pushed and leave the layout
                // empty.
                default:
                    this.screenStack.push(Integer.valueOf(stepInt));
                    break;
            }
            // Ends the loop after one step; only the continue in step 1 skips it.
            break;
        }
    }

    /**
     * Builds a full-size RelativeLayout as the activity's content view. It replaces any layout
     * from an earlier call and becomes the container that showStep clears.
     */
    public final void attachActivity(CheckoutActivity activity) {
        this.activity = activity;
        this.rootLayout = new RelativeLayout(this.activity);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootLayout.setGravity(17);
        this.activity.setContentView(this.rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a new MessageDialog on the attached activity each time, titled with the error string
     * resource.
     */
    public final void showError(String message) {
        (new MessageDialog(this.activity,
                ResourceUtil.getString(R.string.error), message, false, null)).show();
    }

    /**
     * Returns null until attachActivity has run.
     */
    public final Context getContext() {
        return this.activity;
    }

    public final SelectPaymentTypeDialog getStepNine() {
        return this.stepNineScreen;
    }

    public final AddCreditCardDialog getStepTwo() {
        return this.stepTwoScreen;
    }

    public final ThankYouDialog getStepFour() {
        return this.stepFourScreen;
    }

    public final PatternCreateDialog getStepThree() {
        return this.stepThreeScreen;
    }

    public final int getCurrentStep() {
        return this.currentStep;
    }

    /**
     * Returns the live stack, so changes callers make to it affect what exit dismisses.
     */
    public final Stack getScreenStack() {
        return this.screenStack;
    }

    /**
     * Saves the user through RememberMeRequest only when leaving from step 4 with
     * REMEMBER_USER_DETAILS and MANDATORY_PATTERN set but IS_PIN_SET not set. A LibraryException
     * there is ignored so exit still completes. The session is then reset, every recorded step's
     * dialog is dismissed if still showing, and the manager returns to step -1 with the activity
     * finished.
     */
    public final void exit() {
        if (currentStep == 4 && PaymentSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")
                && PaymentSession.getInstance().getBoolean("MANDATORY_PATTERN") && !PaymentSession.getInstance().getBoolean("IS_PIN_SET"))
            try {
                new RememberMeRequest(activity, false).rememberUser();
            } catch (LibraryException e) { }

        PaymentSession.getInstance().reset();

        Integer step;

        // Popping empties the stack, so a later flow starts with no recorded steps. The null and
        // isShowing checks let dialogs that were never created or are already closed pass.
        while (!this.screenStack.isEmpty()) {
            step = (Integer) this.screenStack.pop();
            switch (step) {
                // The default label's position has no effect; unrecognised numbers are simply
                // dropped.
                default:
                    break;

                case 1:
                    if (this.stepOneScreen != null && this.stepOneScreen.isShowing()) {
                        this.stepOneScreen.dismiss();
                    }
                    break;

                case 2:
                    if (this.stepTwoScreen != null && this.stepTwoScreen.isShowing()) {
                        this.stepTwoScreen.dismiss();
                    }
                    break;

                case 3:
                    if (this.stepThreeScreen != null && this.stepThreeScreen.isShowing()) {
                        this.stepThreeScreen.dismiss();
                    }
                    break;

                case 4:
                    if (this.stepFourScreen != null && this.stepFourScreen.isShowing()) {
                        this.stepFourScreen.dismiss();
                    }
                    break;

                case 5:
                    if (this.stepFiveScreen != null && this.stepFiveScreen.isShowing()) {
                        this.stepFiveScreen.dismiss();
                    }
                    break;

                case 6:
                    if (this.stepSixScreen != null && this.stepSixScreen.isShowing()) {
                        this.stepSixScreen.dismiss();
                    }
                    break;
                case 7:
                    if (this.stepSevenScreen != null && this.stepSevenScreen.isShowing()) {
                        this.stepSevenScreen.dismiss();
                    }
                    break;
                case 9:
                    if (this.stepNineScreen != null && this.stepNineScreen.isShowing()) {
                        this.stepNineScreen.dismiss();
                    }
                    break;
                case 10:
                    if (this.stepTenScreen != null && this.stepTenScreen.isShowing()) {
                        this.stepTenScreen.dismiss();
                    }
                    break;
                case 11:
                    if (this.stepElevenScreen != null && this.stepElevenScreen.isShowing()) {
                        this.stepElevenScreen.dismiss();
                    }
                    break;
            }
        }

        this.currentStep = -1;
        // These null checks let exit run even if attachActivity never did.
        if (this.rootLayout != null) {
            this.rootLayout.removeAllViews();
        }
        if (this.activity != null) {
            this.activity.finish();
        }
    }
}
