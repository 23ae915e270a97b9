/*
 * Tests the checkout's flows after a first payment by driving its dialogs under Robolectric. The
 * flows are saving a pattern, forgetting the user, a returning device paying with a stored source
 * or losing it, choosing and adding sources, PayPal preapproval, carrier billing and
 * subscriptions. Each test reaches a screen through CheckoutTest's start, fillCard and pay. It
 * then checks ScreenManager's current step, the dialog ShadowDialog reports as latest, and the
 * commands CheckoutServer recorded. returningDevice seeds stored preferences before start, draw
 * turns node numbers into one touch stroke, and answerPayPal completes the PayPal activity result
 * the checkout waits for.
 */
package com.elnerio.android.lib.billing;

import static com.eldetia.coolpianofree.TestSupport.texts;
import static com.eldetia.coolpianofree.TestSupport.idle;
import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static com.elnerio.android.lib.billing.CheckoutTest.APP_KEY;
import static com.elnerio.android.lib.billing.CheckoutTest.closeError;
import static com.elnerio.android.lib.billing.CheckoutTest.fillCard;
import static com.elnerio.android.lib.billing.CheckoutTest.pay;
import static com.elnerio.android.lib.billing.CheckoutTest.purchase;
import static com.elnerio.android.lib.billing.CheckoutTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.eldetia.coolpianofree.TestSupport;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.view.pattern.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.paypal.android.MEP.PayPalActivity;

import stubs.CheckoutServer;

/**
 * The checkout's flows after the first payment, against the checkout stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowsTest {

    /**
     * Runs before each test, so every test begins with TestSupport's servers started and its
     * checkout reset, whatever the test before it left behind.
     */
    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.resetCheckout();
    }

    /** Draws through the nodes, numbered 1 to 9 row by row, in one stroke. */
    static void draw(PatternView view, int... nodes) {
        // A single timestamp serves as both down time and event time for every event, so the
        // dispatched events make up one gesture.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            // Each node maps to the centre of its cell in a 3 by 3 grid. For node 6, (5 % 3 + 0.5)
            // = 2.5 puts x at 5/6 of the width, and (5 / 3 + 0.5) = 1.5 puts y at half the height.
            float x = ((nodes[i] - 1) % 3 + 0.5f) * view.getWidth() / 3;
            float y = ((nodes[i] - 1) / 3 + 0.5f) * view.getHeight() / 3;
            // The first node presses down and later nodes move. The last node is followed by an UP
            // at the same point, which ends the stroke; a single node gets both DOWN and UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == nodes.length - 1)
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** A new user's paid card checkout, up to the thank-you screen. */
    static CheckoutActivity payAsNewUser() {
        // The email extra is set, so the card form starts with it filled, and a new user pays 12.5
        // USD.
        return payByCard(purchase(APP_KEY, 12.5, "USD", "ann@example.com"));
    }

    /** A paid card checkout of a new user started with these extras, up to the thank-you screen. */
    public static CheckoutActivity payByCard(Intent checkout) {
        CheckoutActivity activity = start(checkout);
        // fillCard also picks an expiry date; Next then opens the PayDialog that the cast below
        // reads.
        fillCard("4111111111111111", "123").nextButton.performClick();
        idle();
        // Payments must be approved before paying, because without approval CheckoutServer refuses
        // the payment and an error dialog shows instead.
        CheckoutServer.approvePayments(true);
        pay((PayDialog) ShadowDialog.getLatestDialog());
        // Step 4 is the thank-you screen, so callers get the activity only after a successful
        // payment.
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());
        return activity;
    }

    /** Closes the thank-you screen, which ends the checkout. */
    public static void closeThanks() {
        ScreenManager.getInstance().getStepFour().closeButton.performClick();
        idle();
    }

    /** The device that paid before: the checkout's stored key and device id, the server's sources. */
    static void returningDevice(String udid, String symmetricKey) {
        // Removes any DEVICES entry for this id before storing the id and key in the app's
        // preferences. After this, the tests see start send init and then show the stored sources,
        // or fall back to initialize for an id the server refuses.
        CheckoutServer.DEVICES.remove(udid);
        AppUtils.setStoredValue(RuntimeEnvironment.getApplication(), AppUtils.PREFS_NAME, "DEVICE_ID", udid);
        AppUtils.setStoredValue(RuntimeEnvironment.getApplication(), AppUtils.PREFS_NAME, "SYMMETRIC_KEY", symmetricKey);
    }

    static PayDialog payScreen() {
        // Checking the step first makes a wrong screen fail on this assertion rather than with a
        // ClassCastException on the cast below.
        assertEquals(1, ScreenManager.getInstance().getCurrentStep());
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the checkout finished with RESULT_OK and reports the source type and last four.
     * PayPal reports "PayPal" for both, and carrier billing reports the operator name with an
     * empty last four.
     */
    static void finishesPaid(CheckoutActivity activity, String fundSourceType, String lastFour) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(fundSourceType, result.getStringExtra(CheckoutActivity.ZOOZ_FUND_SOURCE_TYPE));
        assertEquals(lastFour, result.getStringExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS));
    }

    static boolean shows(android.app.Dialog dialog, String text) {
        // texts gives a list of whole strings, so this is an exact match on one text, which is why
        // "**** 1111 " keeps its trailing space.
        return texts(dialog.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void rememberMeSavesAPatternDrawnTwiceTheSame() throws Exception {
        CheckoutActivity activity = payAsNewUser();
        // The security button on the thank-you screen opens the pattern creation dialog, which
        // ScreenManager returns as step three.
        ScreenManager.getInstance().getStepFour().securityButton.performClick();
        idle();
        final PatternCreateDialog create = ScreenManager.getInstance().getStepThree();

        // Three dots are below the minimum, so the pattern is refused with a message that clears
        // after a while.
        draw(create.patternView, 1, 2, 3);
        assertTrue(shows(create, "Connect at least 4 dots"));
        waitUntil("the message to go", () -> !shows(create, "Connect at least 4 dots"));
        // The first valid pattern shows the redraw layout and then asks for the same pattern
        // again.
        draw(create.patternView, 1, 2, 3, 6);
        assertEquals(View.VISIBLE, create.redrawLayout.getVisibility());
        waitUntil("the redraw message to go", () -> create.redrawLayout.getVisibility() != View.VISIBLE);
        assertEquals("Draw the pattern again to confirm", create.instructionText.getText().toString());
        // A different second pattern gives a mismatch, and the check below shows that no pin has
        // been sent to the server yet.
        draw(create.patternView, 1, 5, 9, 6);
        assertTrue(shows(create, "The patterns do not match, try again"));
        waitUntil("the message to go", () -> !shows(create, "The patterns do not match, try again"));
        assertTrue(CheckoutServer.COMMANDS.stream().noneMatch(c -> c.get("cmd").equals("addPinCodeToDevice")));

        // Redrawing the first pattern confirms it. The finish button is enabled only after the
        // save, so the wait covers the server round trip.
        draw(create.patternView, 1, 2, 3, 6);
        waitUntil("the pattern to be saved", () -> create.finishButton.isEnabled());
        assertEquals(View.VISIBLE, create.savedLayout.getVisibility());
        // The pin sent is the node numbers in drawing order, here "1236".
        assertEquals("1236", CheckoutServer.lastCommand("addPinCodeToDevice").get("pinCode"));
        String udid = CheckoutServer.lastCommand("addUserAndCreditCardAndPay").get("udid");
        // The server keeps the pin as Base64 of the SHA-1 digest of the UTF-8 digits, with no line
        // wrapping, and the comparison rebuilds that value.
        assertEquals(CheckoutServer.DEVICES.get(udid).pinHash,
                android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest("1236".getBytes("UTF-8")), android.util.Base64.NO_WRAP));
        create.finishButton.performClick();
        idle();
        finishesPaid(activity, "VISA", "1111");
    }

    @Test
    public void closingWithRememberMeUncheckedForgetsTheUser() {
        CheckoutActivity activity = payAsNewUser();
        ThankYouDialog thanks = ScreenManager.getInstance().getStepFour();
        // Unchecking the remember-me box disables the pattern button, since there is no user to
        // protect.
        TestSupport.find(thanks.getWindow().getDecorView(), CheckBox.class).setChecked(false);
        assertFalse(thanks.securityButton.isEnabled());
        thanks.closeButton.performClick();
        // Closing is waited on rather than idled, because the checkout finishes only after its
        // rememberMe request completes.
        waitUntil("the checkout to end", activity::isFinishing);
        java.util.Map<String, String> rememberMe = CheckoutServer.lastCommand("rememberMe");
        assertEquals("false", rememberMe.get("rememberUserDetails"));
        // After rememberUserDetails "false" the device's stored sources are empty, yet the payment
        // result is still reported.
        assertTrue(CheckoutServer.DEVICES.get(rememberMe.get("udid")).fundSources.isEmpty());
        finishesPaid(activity, "VISA", "1111");
    }

    @Test
    public void aReturningUserPaysWithTheStoredCardAfterThePattern() {
        returningDevice("returning-device", "MDEyMzQ1Njc4OWFiY2RlZg==");
        // No email is passed. The returning device sends init, and the pay screen shows the stored
        // card with a "Next" button instead of paying at once.
        CheckoutActivity activity = start(purchase(APP_KEY, 12.5, "USD", null));
        assertNotNull(CheckoutServer.lastCommand("init"));
        PayDialog payScreen = payScreen();
        assertTrue(shows(payScreen, "**** 1111 "));
        assertEquals("Next", payScreen.payButton.getText().toString());
        payScreen.payButton.performClick();
        idle();
        final PatternCheckDialog check = (PatternCheckDialog) ShadowDialog.getLatestDialog();
        // The pattern check dialog keeps its pay button disabled until the right pattern is drawn.
        assertFalse(check.payButton.isEnabled());

        // A wrong pattern shows the incorrect layout, which hides again, and payment stays
        // disabled.
        draw(check.patternView, 1, 5, 9, 6);
        waitUntil("the wrong pattern", () -> check.incorrectLayout.getVisibility() == View.VISIBLE);
        assertTrue(shows(check, "The patterns do not match, try again"));
        waitUntil("the message to go", () -> check.incorrectLayout.getVisibility() != View.VISIBLE);
        assertFalse(check.payButton.isEnabled());

        // The pattern saved for this device (1, 2, 3, 6) enables payment.
        draw(check.patternView, 1, 2, 3, 6);
        waitUntil("the checked pattern", () -> check.payButton.isEnabled());
        CheckoutServer.approvePayments(true);
        check.payButton.performClick();
        // A payment after the pattern check lands on step 5, not the thank-you step 4 of a new
        // user, and closes with a "Finish" button.
        waitUntil("the payment", () -> ScreenManager.getInstance().getCurrentStep() == 5);
        java.util.Map<String, String> doPay = CheckoutServer.lastCommand("doPay");
        // doPay names the stored source and user, and sends the stored pin hash rather than the
        // drawn digits.
        assertEquals("501", doPay.get("fundSourceId"));
        assertEquals(CheckoutServer.DEVICES.get("returning-device").pinHash, doPay.get("pinCode"));
        assertEquals("7701", doPay.get("userId"));
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finish").performClick();
        idle();
        finishesPaid(activity, "VISA", "1111");
    }

    @Test
    public void aForgottenPatternFallsBackToAddingACard() {
        returningDevice("returning-device", "MDEyMzQ1Njc4OWFiY2RlZg==");
        start(purchase(APP_KEY, 12.5, "USD", null));
        payScreen().payButton.performClick();
        idle();
        final PatternCheckDialog check = (PatternCheckDialog) ShadowDialog.getLatestDialog();
        // Five wrong patterns in a row: the refusal wait also accepts the blocked layout, which
        // the last attempt is expected to show. Only earlier attempts wait for the message to
        // clear before drawing again.
        for (int attempt = 1; attempt <= 5; attempt++) {
            draw(check.patternView, 1, 5, 9, 6);
            waitUntil("the refusal", () -> check.incorrectLayout.getVisibility() == View.VISIBLE
                    || check.blockedLayout.getVisibility() == View.VISIBLE);
            if (attempt < 5)
                waitUntil("the message to go", () -> check.incorrectLayout.getVisibility() != View.VISIBLE);
        }
        // Once blocked, the pay button turns into "Forgot pattern?". Pressing it forgets the user
        // on the server and sends the checkout to the add-card step.
        assertEquals("Forgot pattern?", check.payButton.getText().toString());
        check.payButton.performClick();
        waitUntil("the add-card screen", () -> ScreenManager.getInstance().getCurrentStep() == 2);
        assertEquals("false", CheckoutServer.lastCommand("rememberMe").get("rememberUserDetails"));
        assertTrue(CheckoutServer.DEVICES.get("returning-device").fundSources.isEmpty());
    }

    @Test
    public void aRefusedInitStartsOverAsANewUser() {
        // The server does not know this device id, so init is refused. The checkout then sends
        // initialize, shows the add-card step as a new user, and empties the stored key.
        returningDevice("forgotten-device", "MDEyMzQ1Njc4OWFiY2RlZg==");
        start(purchase(APP_KEY, 12.5, "USD", null));
        assertEquals(2, ScreenManager.getInstance().getCurrentStep());
        java.util.List<String> commands = new java.util.ArrayList<String>();
        for (java.util.Map<String, String> command : CheckoutServer.COMMANDS)
            commands.add(command.get("cmd"));
        // Only the last two recorded commands are compared, since earlier tests may have left
        // commands in COMMANDS.
        assertEquals(java.util.Arrays.asList("init", "initialize"), commands.subList(commands.size() - 2, commands.size()));
        assertEquals("", AppUtils.getStoredValue(RuntimeEnvironment.getApplication(), AppUtils.PREFS_NAME, "SYMMETRIC_KEY"));
    }

    @Test
    public void storedSourcesCanBeChosenWhenAcceptedAndAddNewLeadsToTheCardForm() {
        returningDevice("returning-device-sources", "ZmVkY2JhOTg3NjU0MzIxMA==");
        start(purchase(APP_KEY, 12.5, "USD", null));
        // The device has a source that is not accepted here, so the pay screen preselects the
        // first accepted one.
        assertTrue("the first accepted source is chosen", shows(payScreen(), "**** 4444 "));
        // The view with id 10 on the pay screen opens the list of stored sources.
        payScreen().findViewById(10).performClick();
        idle();
        SelectPaymentMethodDialog sources = (SelectPaymentMethodDialog) ShadowDialog.getLatestDialog();
        // The list shows every stored source in order, and the refused one is shown with its own
        // text and disabled.
        assertEquals(java.util.Arrays.asList("Not accepted here", "**** 4444 ", "PayPal"),
                texts((View) sources.findViewById(0).getParent()));
        assertFalse(sources.findViewById(0).isEnabled());
        TestSupport.findText(sources.getWindow().getDecorView(), "Add a new payment method").performClick();
        idle();
        SelectPaymentTypeDialog types = (SelectPaymentTypeDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(types, "PayPal"));
        ((android.widget.RadioButton) types.findViewById(90)).setChecked(true);
        idle();
        assertEquals(2, ScreenManager.getInstance().getCurrentStep());

        // A second checkout on the same device checks that choosing PayPal from the stored list
        // puts it on the pay screen and pays with that source.
        TestSupport.resetCheckout();
        CheckoutActivity activity = start(purchase(APP_KEY, 12.5, "USD", null));
        payScreen().findViewById(10).performClick();
        idle();
        ((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(2)).setChecked(true);
        idle();
        assertTrue(shows(payScreen(), "PayPal"));
        CheckoutServer.approvePayments(true);
        pay(payScreen());
        assertEquals("603", CheckoutServer.lastCommand("doPay").get("fundSourceId"));
        closeThanks();
        finishesPaid(activity, "PayPal", "PayPal");
    }

    /** Runs the PayPal stand-in on the preapproval the checkout asked for, and hands back its answer. */
    static void answerPayPal(CheckoutActivity activity, int resultCode, String message) {
        // The checkout starts PayPal for a result, so the wait is for that started activity, and
        // the same intent is handed to PayPalActivity.
        waitUntil("the PayPal screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent preapproval = shadowOf(activity).getNextStartedActivityForResult().intent;
        // PayPalActivity.answer sets the result the next PayPalActivity finishes with. The finally
        // block puts it back to a cancel with no message even when an assertion fails.
        PayPalActivity.answer(resultCode, message);
        try {
            PayPalActivity payPal = org.robolectric.Robolectric.buildActivity(PayPalActivity.class, preapproval).setup().get();
            assertTrue(payPal.isFinishing());
            // The PayPal result is delivered to the checkout as the result of the request it
            // started.
            shadowOf(activity).receiveResult(preapproval, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        } finally {
            PayPalActivity.answer(Activity.RESULT_CANCELED, null);
        }
        idle();
    }

    @Test
    public void payPalIsPreapprovedFromTheCardFormAndFromThePaymentTypes() {
        CheckoutActivity activity = start(purchase(APP_KEY, 12.5, "USD", null));
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        // With no SIM operator the card form's other-payment button reads "PayPal".
        assertEquals("PayPal", form.otherPaymentButton.getText().toString());
        form.otherPaymentButton.performClick();
        // The preapproval is requested only after addUserAndPayPal is sent. A cancel leaves the
        // form usable again.
        answerPayPal(activity, Activity.RESULT_CANCELED, null);
        assertNotNull(CheckoutServer.lastCommand("addUserAndPayPal"));
        assertTrue("cancelled: the button is back", form.otherPaymentButton.isEnabled());
        form.otherPaymentButton.performClick();
        // A result code of 2 shows the message prefixed with "PayPal: " and keeps the add-card
        // step.
        answerPayPal(activity, 2, "Account locked");
        assertTrue(closeError().contains("PayPal: Account locked"));
        assertEquals(2, ScreenManager.getInstance().getCurrentStep());
        form.otherPaymentButton.performClick();
        answerPayPal(activity, Activity.RESULT_OK, null);
        assertTrue(shows(payScreen(), "PayPal"));
        CheckoutServer.approvePayments(true);
        pay(payScreen());
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());

        TestSupport.resetCheckout();
        // Adding PayPal from the payment types of a returning device sends addPayPal, and the
        // payment uses the source it appended last to the device's list.
        returningDevice("returning-device-sources", "ZmVkY2JhOTg3NjU0MzIxMA==");
        activity = start(purchase(APP_KEY, 12.5, "USD", null));
        payScreen().findViewById(10).performClick();
        idle();
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add a new payment method").performClick();
        idle();
        ((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(91)).setChecked(true);
        answerPayPal(activity, Activity.RESULT_OK, null);
        String added = CheckoutServer.lastCommand("addPayPal").get("cmd");
        // lastCommand returns the recorded command's fields, so a missing addPayPal fails on the
        // get above.
        assertEquals("addPayPal", added);
        CheckoutServer.approvePayments(true);
        pay(payScreen());
        java.util.List<com.google.gson.JsonObject> sources = CheckoutServer.DEVICES.get("returning-device-sources").fundSources;
        assertEquals(sources.get(sources.size() - 1).get("fundSourceId").getAsString(), CheckoutServer.lastCommand("doPay").get("fundSourceId"));
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());
    }

    @Test
    public void carrierBillingSendsTheSmsThenAsksForThePayment() {
        org.robolectric.android.controller.ActivityController<CheckoutActivity> controller =
                org.robolectric.Robolectric.buildActivity(CheckoutActivity.class, purchase(APP_KEY, 12.5, "USD", null)).create();
        shadowOf(com.elnerio.android.lib.PaymentSession.getInstance().getTelephonyManager()).setSimOperatorName("Orange");
        CheckoutActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitUntil("the add-card screen", () -> ScreenManager.getInstance().getCurrentStep() == 2);
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        // With an operator present the other-payment button reads "Other" and opens the payment
        // types, which list the operator.
        assertEquals("Other", form.otherPaymentButton.getText().toString());
        form.otherPaymentButton.performClick();
        idle();
        SelectPaymentTypeDialog types = (SelectPaymentTypeDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(types, "Orange "));
        ((android.widget.RadioButton) types.findViewById(92)).setChecked(true);
        idle();
        assertTrue(shows(payScreen(), "Pay with your Orange phone bill"));
        // The carrier screen shows its own amount and currency, not the 12.5 USD of the purchase.
        assertTrue(shows(payScreen(), "\u20ac2.50 EUR"));

        CheckoutServer.approvePayments(true);
        pay(payScreen());
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        java.util.Map<String, String> status = CheckoutServer.lastCommand("getPaymentStatusForCarrierBilling");
        assertEquals("4242", sms.getDestinationAddress());
        assertEquals("PIANO " + status.get("udid") + "||7||" + status.get("trxGUID"), sms.getText());
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());
        closeThanks();
        // Carrier billing reports the operator name as the source type and an empty last four.
        finishesPaid(activity, "Orange", "");
    }

    @Test
    public void aSubscriptionShowsItsPeriodAndIsSentWithThePayment() {
        CheckoutActivity activity = start(purchase(APP_KEY, 9.99, "USD", "ann@example.com").putExtra(
                "com.elnerio.android.lib.ZOOZ_SUBSCRIPTION",
                new com.elnerio.android.lib.model.PaymentState(com.elnerio.android.lib.model.period.Period.month, 3, true)));
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        assertTrue(shows(form, "$9.99 USD every 3 months,"));
        // The end date shown is three months from today in "MMM d, yyyy" form, computed here in
        // the same way.
        java.util.Calendar ends = java.util.Calendar.getInstance();
        ends.add(java.util.Calendar.MONTH, 3);
        assertTrue(shows(form, "ends " + new java.text.SimpleDateFormat("MMM d, yyyy").format(ends.getTime())));
        fillCard("4111111111111111", "123").nextButton.performClick();
        idle();
        CheckoutServer.approvePayments(true);
        pay(payScreen());
        // A subscription uses its own command, carrying the period, the count and the recurring
        // flag as strings.
        java.util.Map<String, String> sent = CheckoutServer.lastCommand("addUserAndCreditCardAndSubscription");
        assertEquals("3", sent.get("periodNumber"));
        assertEquals("month", sent.get("period"));
        assertEquals("true", sent.get("recurring"));
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());
    }
}
